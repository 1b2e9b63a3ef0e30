/*
 * Lets the user send a task commit made of text, images, one video or one audio clip. Attachment
 * paths come from the launching intent and, when started from TaskImageListActivity, also from a
 * comma-joined "imageList" preference; they are sorted by extension into three lists, and initData
 * shows the list that matches the "type" extra. The send action collects existing local files of
 * that type and hands them to ZipPicUtil.zipPic. A ZipEvent delivered by EventBus on the main
 * thread then uploads the files, turns the response into an assets array and passes it to
 * postNews. postNews adds fields from the stored user info and the task ids, posts the commit, and
 * on HTTP 200 posts a sticky TaskFreshEvent and finishes; the EventBus registration and the static
 * instance last from initBindView to onDestroy.
 */
package com.allano.chori.android.activity.task;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.Constants;
import com.allano.chori.android.R;
import com.allano.chori.android.activity.association.ExpandableGridView;
import com.allano.chori.android.event.TaskFreshEvent;
import com.allano.chori.android.event.ZipEvent;
import com.allano.chori.android.http.ENet;
import com.allano.chori.android.media.VideoPlayActivity;
import com.allano.chori.android.utils.CDNUtils;
import com.allano.chori.android.utils.ComPressUtils;
import com.allano.chori.android.utils.ViewUtils;
import com.allano.chori.android.utils.ZipPicUtil;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskSendContentActivity extends BaseActivity {

    /**
     * Static reference set in initBindView and cleared in onDestroy, so it is non-null only
     * between those two calls.
     */
    public static TaskSendContentActivity instance;
    /**
     * Request code used when opening TaskSelectPictureActivity; onActivityResult handles only
     * results carrying this code.
     */
    private static final int CODE_ALBUM_SELECT = 100;
    @BindView(R.id.activity_send_content_et)
    public EditText activity_send_content_et;
    @BindView(R.id.activity_send_content_gv)
    public ExpandableGridView activity_send_content_gv;
    @BindView(R.id.activity_send_content_audio_ll)
    public RelativeLayout activity_send_content_audio_ll;
    @BindView(R.id.activity_send_content_audio_play_iv)
    public ImageView activity_send_content_audio_play_iv;
    @BindView(R.id.activity_send_content_audio_time_tv)
    public TextView activity_send_content_audio_time_tv;

    private String authorization;
    private MediaPlayer player;
    /**
     * Chooses which attachment list is shown and sent: "image", "video", "audio" or "text".
     * initData overwrites it from the "type" extra.
     */
    private String type = "";
    /**
     * Raw attachment paths from the launching intent; for audio, its first entry is the clip that
     * gets played.
     */
    private ArrayList<String> assets = new ArrayList<String>();
    /**
     * Image paths shown in the grid. While fewer than nine images are shown, the list ends with an
     * empty string that renders as the add tile, so code that counts or saves the list removes ""
     * first.
     */
    private List<String> imageList = new ArrayList<String>();
    private List<String> videoList = new ArrayList<String>();
    private List<String> audioList = new ArrayList<String>();
    /**
     * Task ids from the intent. They are forwarded to child screens and sent as "tId" and "pId"
     * only when not null.
     */
    String tid = null;
    String pid = null;
    /**
     * Passed to ENet.post with the file upload; set to "-1" when the intent has no "sidType"
     * extra.
     */
    private String sidType = "-1";
    @BindView(R.id.activity_send_content_delete_iv)
    ImageView activitySendContentDeleteIv;
    @BindView(R.id.activity_upload_skill_video_iv)
    ImageView activityUploadSkillVideoIv;
    @BindView(R.id.activity_upload_skill_video_rl)
    RelativeLayout activityUploadSkillVideoRl;
    @BindView(R.id.activity_upload_skill_video_delete_iv)
    ImageView activityUploadSkillVideoDeleteIv;


    @Override
    public void initBindView(Bundle savedInstanceState) {
        instance = this;
        // Registration is paired with the unregister in onDestroy; onZipEvent receives zip results
        // only while registered.
        EventBus.getDefault().register(this);
        hideRightIcon();
        setRightText(getString(R.string.send));
        setTitle(R.string.upload);

        initData();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_send_content;
    }

    @Override
    protected void onDestroy() {
        ENet.cancelRequest(this);
        super.onDestroy();

        // The player is paused and stopped only while it is playing, then released whenever it
        // exists; it must not be used after release.
        if (player != null && player.isPlaying()) {
            player.pause();
            player.stop();
        }
        if (player != null) {
            player.release();
        }
        // The isRegistered check keeps unregister from being called on an object EventBus does not
        // hold.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        instance = null;
    }

    private void initData() {

        tid = getIntent().getStringExtra("tid");
        pid = getIntent().getStringExtra("pid");
        type = getIntent().getStringExtra("type");

        sidType = getIntent().getStringExtra("sidType");
        if (sidType == null) {
            sidType = "-1";
        }

        // The lists are cleared first, so a second call does not duplicate entries.
        imageList.clear();
        videoList.clear();
        audioList.clear();
        // When started from TaskImageListActivity, earlier picks are restored from the
        // comma-joined preference written by the add tile's click handler, e.g. "a.jpg,b.png"
        // becomes two entries.
        if (getIntent().getStringExtra("from") != null && "TaskImageListActivity".equals(getIntent().getStringExtra("from"))) {
            //图片列表返回图片地址
            if (SPUtils.getInstance().getString("imageList") != null && !"".equals(SPUtils.getInstance().getString("imageList"))) {
                List<String> list = Arrays.asList(SPUtils.getInstance().getString("imageList").split(","));
                if (list != null && list.size() > 0) {
                    imageList.addAll(list);
                }
            }

        }
        // For every type except "text", each asset is sorted by extension. Matching is
        // case-sensitive on the spellings listed, so ".Jpg" or ".WAV" fall into no list and are
        // dropped.
        if (!StringUtils.equals("text", type)) {
            assets = getIntent().getStringArrayListExtra("assets");
            if (assets != null) {
                for (String url : assets) {
                    if (url.endsWith(".jpg") || url.endsWith(".JPG") || url.endsWith(".jpeg") || url.endsWith
                            (".JPEG") || url.endsWith(".png") || url.endsWith(".PNG")) {
                        imageList.add(url);
                    } else if (url.endsWith(".mp4") || url.endsWith(".MP4") || url.endsWith(".avi") || url.endsWith
                            (".AVI")) {
                        videoList.add(url);
                    } else if (url.endsWith(".wav") || url.endsWith(".mp3") || url.endsWith(".MP3")) {
                        audioList.add(url);
                    }
                }
            }
        }

        // Only the list matching type is shown; "text" and unknown types leave just the edit
        // field.
        switch (type) {
            case "image":
                renderGridViews(imageList, "image");
                break;
            case "video":
                renderGridViews(videoList, "video");
                break;
            case "audio":

                activity_send_content_audio_ll.setVisibility(View.VISIBLE);

                // The player is prepared asynchronously. The duration label is filled only once
                // preparation finishes, and playAudio later drives this same player.
                player = new MediaPlayer();
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // The duration is shown as minutes'seconds", each padded to two digits:
                        // 125000 ms gives s=125 and m=2, then s=5, so the label reads 02'05".
                        // Minutes above 99 print three digits.
                        int s = player.getDuration() / 1000;
                        int m = s / 60;
                        String strMin = "";
                        if (m < 10) {
                            strMin = "0" + m;
                        } else {
                            strMin = m + "";
                        }
                        String strSec = "";
                        s = s % 60;
                        if (s < 10) {
                            strSec = "0" + s;
                        } else {
                            strSec = s + "";
                        }

                        activity_send_content_audio_time_tv.setText(strMin + "'" + strSec + "\"");
                    }
                });
                // When playback ends, the button goes back to the play image, which matches the
                // state playAudio expects when isPlaying is false.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        activity_send_content_audio_play_iv.setImageDrawable(getResources().getDrawable(R.drawable
                                .click_play));

                    }
                });
                try {
                    // Only the first asset is played, through its CDN URL; an IOException from
                    // setDataSource is printed and leaves the player unprepared.
                    player.setDataSource(CDNUtils.getCdnUrl((assets.get(0))));
                    player.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                break;
            case "text":

                break;
            default:

                break;
        }
    }

    /**
     * 渲染
     */
    private void renderGridViews(final List<String> list, final String type) {
        // A video is shown as one thumbnail of the first entry in its own layout rather than in
        // the grid; tapping it opens VideoPlayActivity with that path and the task ids.
        if (StringUtils.equals("video", type)) {
            Glide.with(TaskSendContentActivity.this).load(CDNUtils.getCdnUrl(list.get(0))).into
                    (activityUploadSkillVideoIv);
            activityUploadSkillVideoRl.setVisibility(View.VISIBLE);
            activityUploadSkillVideoRl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(TaskSendContentActivity.this, VideoPlayActivity.class);
                    intent.putExtra("videoUrl", list.get(0));
                    intent.putExtra("tid", tid);
                    intent.putExtra("pid", pid);
                    startActivity(intent);

                }
            });

            // Delete clears the list that was passed in (videoList when called from initData) and
            // re-renders with an empty type, which hides the video layout through the else branch.
            activityUploadSkillVideoDeleteIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.clear();
                    renderGridViews(list, "");
                }
            });

        } else {
            // The grid is used for every other type. An image list with fewer than nine entries
            // gets a trailing "" that the adapter draws as the add tile, so the tile disappears
            // once nine images are present.
            activityUploadSkillVideoRl.setVisibility(View.GONE);
        if (list != null) {
            if (StringUtils.equals("image", type) && list.size() < 9) {
                // 末尾添加 "+号"
                list.add("");
            }
        }
        // 数据适配器
        final CommonAdapter<String> adapter = new CommonAdapter<String>(this, R.layout.item_association_gv, list) {
            @Override
            protected void convert(ViewHolder holder, final String item, final int position) {

                // An empty item is the add tile: no delete icon and the addnew drawable. It uses
                // the same sizing as the photo tiles: 180dp high on a pad or 90dp otherwise, with
                // 10dp top and right margins.
                if (StringUtils.isEmpty(item)) {
                    holder.getView(R.id.item_association_gv_delete_iv).setVisibility(View.GONE);
                    holder.setImageResource(R.id.item_association_gv_iv, R.drawable.addnew);
                    RelativeLayout.LayoutParams layoutParams = null;
                    if (ViewUtils.isPad()) {
                        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                                .MATCH_PARENT, SizeUtils.dp2px(180));
                    } else {
                        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                                .MATCH_PARENT, SizeUtils.dp2px(90));
                    }
                    layoutParams.setMargins(0, SizeUtils.dp2px(10), SizeUtils.dp2px(10), 0);
                    ImageView view = holder.getView(R.id.item_association_gv_iv);
                    view.setLayoutParams(layoutParams);
                    holder.setOnClickListener(R.id.item_association_gv_iv, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //列表移除 "+号" 调 再添加
                            imageList.remove("");
                            //保存列表到sp中。
                            SPUtils.getInstance().put("imageList", listToSting(imageList));
                            Intent intent = new Intent(TaskSendContentActivity.this, TaskSelectPictureActivity.class);
                            intent.putExtra("max", 9 - imageList.size());// 最多可选取多少张相册图片
                            intent.putExtra("from", "SendContentActivity");
                            intent.putExtra("tid", tid);
                            intent.putExtra("pid", pid);
                            intent.putExtra("type", "image");// 图片
                            startActivityForResult(intent, CODE_ALBUM_SELECT);
                        }
                    });
                } else {

                    // The delete icon is shown only for images; video items in the grid have no
                    // remove control here.
                    holder.getView(R.id.item_association_gv_delete_iv).setVisibility(StringUtils.equals("image", type)
                            ? View.VISIBLE : View.GONE);
                    Glide.with(TaskSendContentActivity.this).load(CDNUtils.getCdnUrl(item)).apply(RequestOptions
                            .centerCropTransform()).into((ImageView) holder.getView(R.id.item_association_gv_iv));

                    RelativeLayout.LayoutParams layoutParams = null;
                    if (ViewUtils.isPad()) {
                        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                                .MATCH_PARENT, SizeUtils.dp2px(180));
                    } else {
                        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                                .MATCH_PARENT, SizeUtils.dp2px(90));
                    }
                    layoutParams.setMargins(0, SizeUtils.dp2px(10), SizeUtils.dp2px(10), 0);
                    ImageView view = holder.getView(R.id.item_association_gv_iv);
                    view.setLayoutParams(layoutParams);

                    holder.setOnClickListener(R.id.item_association_gv_iv, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a video item plays it. Tapping an image first drops the add
                            // tile's "" from the list, so LargePhotoView receives only image
                            // paths.
                            if (StringUtils.equals("video", type)) {
                                Intent intent = new Intent(TaskSendContentActivity.this, VideoPlayActivity.class);
                                intent.putExtra("videoUrl", item);
                                intent.putExtra("tid", tid);
                                intent.putExtra("pid", pid);
                                startActivity(intent);
                            } else {
                                list.remove("");
                                LargePhotoView photoView = new LargePhotoView(TaskSendContentActivity.this, position,
                                        list);
                                photoView.show();
                            }
                        }
                    });
                    holder.setOnClickListener(R.id.item_association_gv_delete_iv, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the tapped entry from imageList, then strips and re-adds the
                            // tile so it stays last: [a, b, ""] with position 0 becomes [b, ""].
                            // notifyDataSetChanged redraws from that same list object.
                            imageList.remove(position);
                            imageList.remove("");
                            //如果小于9添加 “+号”
                            if (imageList.size() < 9) {
                                imageList.add("");
                            }
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        };
        // A new adapter is set on every render, so the grid shows the list passed in most
        // recently.
        activity_send_content_gv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked paths are appended after the add tile is removed, keeping only those with an
        // image extension, and renderGridViews adds the tile back if there are fewer than nine.
        // Without data, the grid is re-rendered so the tile removed before opening the picker
        // comes back.
        if (requestCode == CODE_ALBUM_SELECT) {

            if (data != null) {
                // 图片数据集合
                ArrayList<String> images = data.getStringArrayListExtra("assets");
                if (images != null && images.size() > 0) {
                    imageList.remove("");
                    for (String url : images) {
                        if (url.endsWith(".jpg") || url.endsWith(".JPG") || url.endsWith(".jpeg") || url.endsWith
                                (".JPEG") || url.endsWith(".png") || url.endsWith(".PNG")) {
                            imageList.add(url);
                        }
                    }
                    renderGridViews(imageList, "image");
                }
            } else {
                renderGridViews(imageList, "image");
            }


        }
    }

    @Override
    public void onRightTextClick() {
        // Media types upload only those paths that exist as local files, so the add tile's ""
        // never passes. The number passed to uploadFile marks the kind: 1 image, 2 audio, 3 video.
        if (StringUtils.isEmpty(type)) {
            return;
        }
        switch (type) {
            case "image":
                List<File> files = new ArrayList<File>();
                if (imageList != null && imageList.size() > 0) {
                    for (String path : imageList) {
                        if (FileUtils.isFileExists(path)) {
                            files.add(FileUtils.getFileByPath(path));
                        }
                    }
                }
                uploadFile(1, files);
                break;
            case "video":
                List<File> fileVideos = new ArrayList<File>();
                if (videoList != null && videoList.size() > 0) {
                    for (String path : videoList) {
                        if (FileUtils.isFileExists(path)) {
                            fileVideos.add(FileUtils.getFileByPath(path));
                        }
                    }

                }
                uploadFile(3, fileVideos);
                break;
            case "audio":
                List<File> fileAudios = new ArrayList<File>();
                if (audioList != null && audioList.size() > 0) {
                    for (String path : audioList) {
                        if (FileUtils.isFileExists(path)) {
                            fileAudios.add(FileUtils.getFileByPath(path));
                        }
                    }
                }
                uploadFile(2, fileAudios);
                break;
            case "text":
                // showProgress comes first because postNews hides it when the answer comes.
                if (activity_send_content_et != null && !StringUtils.isEmpty(activity_send_content_et
                        .getText())) {
                    showProgress();
                    postNews(activity_send_content_et.getText().toString(), null);
                } else {
                    // Empty text shows an error toast and sends nothing.
                    ToastUtils.showShort(getString(R.string.enter_wrong));
                }
                break;
            default:

                break;
        }

    }

    /**
     * 上传文件
     *
     * @param type  1为图片2为音频3为视频
     * @param files 文件列表
     */
    private void uploadFile(int type, List<File> files) {
        // Playback is paused before the upload starts. The progress shown here is dismissed on
        // every path: directly when the text is empty, or later by a request callback.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        showProgress();

        // With no files, the text is posted alone with an empty array, which postNews leaves out
        // because its length is zero. Empty text stops here.
        if (files == null || files.size() == 0) {

            final String msg = activity_send_content_et == null && StringUtils.isEmpty
                    (activity_send_content_et.getText()) ? "" : activity_send_content_et.getText()
                    .toString();
            if ("".equals(msg)) {
                // 只上传文字时，文字不能为空
                showToast(getString(R.string.content_not_empty));
                dismissProgress();
                return;
            }
            postNews(msg, new JSONArray());
        } else {
            if (files.size() > 0) {

                // The upload continues in onZipEvent when a ZipEvent arrives. The kind code
                // travels with that event and is read back through getType.
                ZipPicUtil.zipPic(files, type, null);

            }

        }

    }

    // 订阅方法，当接收到事件的时候，会调用该方法
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onZipEvent(final ZipEvent event) {

        // Runs on the main thread because the callbacks below touch views; only a non-empty file
        // list is uploaded.
        if (event.getFileList().size() > 0) {

            ENet.post(event.getType(), sidType, event.getFileList(), this, new
                    StringCallback() {

                        @Override
                        public void onSuccess(final Response<String> responses) {

                            // The text is read when the response arrives, so edits made during the
                            // upload are included.
                            final String msg = activity_send_content_et == null && StringUtils.isEmpty
                                    (activity_send_content_et.getText()) ? "" : activity_send_content_et
                                    .getText()
                                    .toString();

                            // Each top-level response key that starts with "url" becomes one asset
                            // with "url" and "type". For type 3, the response's "cover" is copied
                            // into each asset: {"url0":"x","cover":"c"} gives
                            // [{"url":"x","type":"video","cover":"c"}]. Assets follow the order
                            // that keys() returns.
                            JSONObject object = null;
                            try {
                                object = new JSONObject(responses.body().toString());
                                Iterator<String> keys = object.keys();
                                JSONArray jsonArray = new JSONArray();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    if (key.startsWith("url")) {
                                        JSONObject json = new JSONObject();
                                        json.put("url", object.getString(key));

                                        if (1 == event.getType()) {
                                            json.put("type", "image");
                                        } else if (2 == event.getType()) {
                                            json.put("type", "audio");
                                        } else if (3 == event.getType()) {
                                            json.put("type", "video");
                                            if (object.has("cover")) {
                                                json.put("cover", object.optString("cover"));
                                            }
                                        }

                                        jsonArray.put(json);
                                    }
                                }

                                postNews(msg, jsonArray);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(Response<String> response) {
                            // Shows the exception message when there is one; a null response gets
                            // a fixed no-response message instead.
                            if (response != null) {
                                Throwable exception = response.getException();
                                if (exception != null) {
                                    ToastUtils.showLong("上传文件报错原因:" + exception.getMessage());
                                }
                            } else {
                                ToastUtils.showLong("上传文件报错无响应");
                            }

                            super.onError(response);
                        }

                        @Override
                        public void onFinish() {
                            // onFinish follows success or error. It hides the progress and deletes
                            // the temporary zip path named by ComPressUtils.
                            super.onFinish();
                            dismissProgress();
                            FileUtils.delete(ComPressUtils.getZipPicPath());
                        }
                    });
        }
    }

    /**
     * 发送一个新闻
     *
     * @param msg  文字
     * @param urls 附件
     */
    private void postNews(String msg, JSONArray urls) {
        try {
            // "info" is added only for non-empty text, and "assets" only for a non-empty array.
            // "year" is always set, so the length check below always passes.
            JSONObject object = new JSONObject();
            if (!StringUtils.isEmpty(msg)) {
                object.put("info", msg);
            }
            if (urls != null && urls.length() > 0) {
                object.put("assets", urls);
            }

            final String userInfo = SPUtils.getInstance().getString("user_info");

            if (userInfo != null) {
                // From the stored "user_info" JSON, aId, sId (read from "_id"), grade and klass
                // are copied when not null. getInt throws JSONException for a non-numeric grade or
                // klass, which the outer catch prints, and then nothing is posted.
                JSONObject jsonObject = new JSONObject(userInfo);
                if (!jsonObject.isNull("aId")) {
                    object.put("aId", jsonObject.getString("aId"));
                }
                if (!jsonObject.isNull("_id")) {
                    object.put("sId", jsonObject.getString("_id"));
                }
                if (!jsonObject.isNull("grade")) {
                    object.put("grade", jsonObject.getInt("grade"));
                }
                if (!jsonObject.isNull("klass")) {
                    object.put("klass", jsonObject.getInt("klass"));
                }
                if (!jsonObject.isNull("Authorization")) {
                    authorization = jsonObject.getString("Authorization");
                }
            }
            if (tid != null) {
                object.put("tId", tid);
            }
            if (pid != null) {
                object.put("pId", pid);
            }
            object.put("year", Calendar.getInstance().get(Calendar.YEAR));


            if (object.length() > 0) {
                ENet.post(Constants.URL("/v2/taskcommits"),
                        this, object,
                        new StringCallback() {

                            @Override
                            public void onSuccess(Response<String> responses) {

                                // Only HTTP 200 counts as success. It posts a sticky
                                // TaskFreshEvent, which a subscriber that registers later still
                                // receives, and closes the screen. Any other code goes through
                                // onError, which shows the upload-failed toast.
                                if (responses.code() == 200) {
                                    EventBus.getDefault().postSticky(new TaskFreshEvent());
                                    dismissProgress();
                                    finish();
                                } else {
                                    onError(responses);
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                dismissProgress();
                                showToast(getString(R.string.upload_fail));
                            }

                        });
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 播放/暂停
    @OnClick(R.id.activity_send_content_audio_play_iv)
    public void playAudio() {
        // Toggles playback and keeps the icon in step: click_stop while playing, click_play while
        // paused. Nothing happens when no player was created.
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
                activity_send_content_audio_play_iv.setImageDrawable(getResources().getDrawable(R.drawable
                        .click_play));
            } else {
                player.start();
                activity_send_content_audio_play_iv.setImageDrawable(getResources().getDrawable(R.drawable
                        .click_stop));
            }
        }
    }

    /**
     * 把选择图库的图片list->String（数据保存sp中）
     **/
    private String listToSting(List<String> list) {
        // Joins the entries with commas and drops the trailing one: ["a","b"] gives "a,b", and an
        // empty list gives "".
        StringBuilder sb = new StringBuilder();
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next() + ",");
        }
        String s = sb.toString();
        if (s.isEmpty()) {
            return s;
        }
        return s.substring(0, s.length() - 1);
    }

    @OnClick(R.id.activity_send_content_delete_iv)
    public void onViewClicked() {
        // Removing the audio pauses it, empties audioList and hides the audio row. Sending with
        // type "audio" afterwards finds no files and falls back to posting text alone.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        audioList.clear();
        activity_send_content_audio_ll.setVisibility(View.GONE);
    }
}
