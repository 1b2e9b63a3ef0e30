/*
 * Collects a performance's media and sends it in two stages. Captures arrive as SkillCameraEvent
 * posts on the main thread and the voice clip through onActivityResult; together they fill images
 * (at most 9), video and audio. On submit the name and at least one medium are checked. upload
 * then chains three uploads, images, video and audio, each starting the next only on success and
 * adding the returned URLs to uploaded, and send posts them with the exam and student ids. A
 * failure at any stage stops the chain and hides the progress.
 */
package com.allano.chori.android.activity.skillexam;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.Constants;
import com.allano.chori.android.R;
import com.allano.chori.android.event.SkillCameraEvent;
import com.allano.chori.android.http.ENet;
import com.allano.chori.android.media.VideoPlayActivity;
import com.allano.chori.android.utils.HttpUtils;
import com.allano.chori.android.view.MyGridView;
import com.bumptech.glide.Glide;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 上传技能：the performance for a skill exam (extras eId, title): name, form, photos, a video and a
 * voice clip, captured or picked; submit uploads the files and sends the performance.
 */
public class UploadSkillActivity extends BaseActivity {
    /**
     * Request code for the voice recorder; onActivityResult accepts its result only with result
     * code 1 and a path extra.
     */
    private static final int VOICE = 1;

    EditText activityUploadSkillNameEt;
    TextView activityUploadSkillNoTv;
    TextView activityUploadSkillFormTv;
    MyGridView activityUploadSkillImageGv;
    RelativeLayout activityUploadSkillVideoRl;
    ImageView activityUploadSkillVideoIv;
    RelativeLayout activityUploadSkillAudioRl;
    ImageView activityUploadSkillAudioIv;
    ImageView activityUploadSkillAudioStatusIv;
    TextView activityUploadSkillAudioTimeTv;
    ImageView uploadSkillSelectIv;
    ImageView uploadSkillPhotoIv;
    ImageView uploadSkillMicIv;
    ImageView uploadSkillActionIv;

    /**
     * Local paths of the chosen photos, kept by onCaptured at no more than 9 and without
     * duplicates; the grid shows them through imageAdapter.
     */
    private final ArrayList<String> images = new ArrayList<>();
    private CommonAdapter<String> imageAdapter;
    /**
     * Path of the single video, or null when there is none; a new capture replaces it.
     */
    private String video;
    private String audio;
    /**
     * Set from the personal/team dialog and sent unchanged if the dialog is never used.
     */
    private String form = "";
    /**
     * Built lazily for the current audio; stopAudio releases it when the clip is replaced or
     * deleted and when the screen is destroyed.
     */
    private MediaPlayer player;
    /**
     * URL/type objects gathered across the upload chain. It is emptied at each submit, so a retry
     * after a failure sends no duplicates.
     */
    private final JSONArray uploaded = new JSONArray();

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_upload_skill;
    }

    @Override
    public void initBindView(Bundle savedInstanceState) {
        setTitle(getIntent().getStringExtra("title"));
        hideRightIcon();
        setRightText(getString(R.string.submit));
        activityUploadSkillNoTv.setText(HttpUtils.getUserStringParam("sn"));
        imageAdapter = new CommonAdapter<String>(this, R.layout.item_association_gv, images) {
            @Override
            protected void convert(ViewHolder holder, String path, final int position) {
                Glide.with(UploadSkillActivity.this).load(path).into((ImageView) holder.getView(R.id.item_association_gv_iv));
                holder.setOnClickListener(R.id.item_association_gv_delete_iv, v -> {
                    // position is the one bound when the row was drawn; notifyDataSetChanged
                    // rebinds every row, so the next delete uses current positions.
                    images.remove(position);
                    notifyDataSetChanged();
                });
            }
        };
        activityUploadSkillImageGv.setAdapter(imageAdapter);
        // Registered here and unregistered in onDestroy, so events posted while this screen sits
        // behind another still reach it.
        EventBus.getDefault().register(this);
    }

    /** The form row, the capture icons and the deletes. */
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.activity_upload_skill_form_tv) {
            final String[] forms = {getString(R.string.personal), getString(R.string.team)};
            new AlertDialog.Builder(this).setItems(forms, (d, which) -> {
                // which is 0 or 1 and indexes forms; the localized label itself is stored and sent
                // as form.
                form = forms[which];
                activityUploadSkillFormTv.setText(form);
            }).show();
        } else if (id == R.id.upload_skill_select_iv) {
            // The picker is asked for up to 9 images, the same cap onCaptured keeps.
            startActivity(new Intent(this, SkillPhotoActivity.class).putExtra("max", 9).putExtra("type", "image"));
        } else if (id == R.id.upload_skill_photo_iv) {
            startActivity(new Intent(this, SkillCameraActivity.class).putExtra("cameraType", 0));
        } else if (id == R.id.upload_skill_action_iv) {
            // cameraType 0 and 1 are the camera screen's photo and video kinds; this video request
            // also hides the photo and clip pages.
            startActivity(new Intent(this, SkillCameraActivity.class).putExtra("cameraType", 1).putExtra("showPhoto", false).putExtra("showClip", false));
        } else if (id == R.id.upload_skill_mic_iv) {
            startActivityForResult(new Intent(this, SkillVoiceActivity.class), VOICE);
        } else if (id == R.id.activity_upload_skill_audio_delete_iv) {
            // Releases the player before dropping the path; otherwise the player would keep the
            // old clip and playAudio would replay it.
            stopAudio();
            audio = null;
            activityUploadSkillAudioRl.setVisibility(View.GONE);
        } else if (id == R.id.activity_upload_skill_video_delete_iv) {
            // The video has no player on this screen, so clearing the path and hiding the row is
            // enough.
            video = null;
            activityUploadSkillVideoRl.setVisibility(View.GONE);
        }
    }

    /** Plays or pauses the voice clip. */
    public void onViewClicked() {
        // Pausing keeps the player, so the next tap resumes through playAudio.
        if (player != null && player.isPlaying()) {
            player.pause();
            activityUploadSkillAudioStatusIv.setImageResource(R.drawable.audioplay);
        } else {
            playAudio();
        }
    }

    public void playAudio() {
        if (audio == null) return;
        try {
            // One player per clip; later calls only start it again, which after completion plays
            // from the beginning.
            if (player == null) {
                player = new MediaPlayer();
                player.setDataSource(audio);
                player.setOnCompletionListener(mp -> activityUploadSkillAudioStatusIv.setImageResource(R.drawable.audioplay));
                player.prepare();
            }
            player.start();
            activityUploadSkillAudioStatusIv.setImageResource(R.drawable.audiopause);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void playVideo() {
        if (video != null) startActivity(new Intent(this, VideoPlayActivity.class).putExtra("videoUrl", video));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCaptured(SkillCameraEvent event) {
        // An event with no paths is ignored.
        if (event.getList() == null || event.getList().isEmpty()) return;
        if ("video".equals(event.getType())) {
            // A video event uses only its first path.
            video = event.getList().get(0);
            activityUploadSkillVideoRl.setVisibility(View.VISIBLE);
            Glide.with(this).load(video).into(activityUploadSkillVideoIv);
        } else {
            for (String path : event.getList()) {
                // Any other type is treated as photos: new paths are added until 9 are held. With
                // 7 held and 4 new paths, 2 are kept and the rest dropped.
                if (images.size() < 9 && !images.contains(path)) images.add(path);
            }
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or path-less result leaves any earlier clip in place.
        if (requestCode == VOICE && resultCode == 1 && data != null && data.getStringExtra("path") != null) {
            // Releases the old player first so playAudio builds one for the new path.
            stopAudio();
            audio = data.getStringExtra("path");
            activityUploadSkillAudioRl.setVisibility(View.VISIBLE);
            // The clip's file name is what the time label shows.
            activityUploadSkillAudioTimeTv.setText(new File(audio).getName());
        }
    }

    @Override
    public void onRightTextClick() {
        // Each check stops at the first problem with a toast. The second check needs any one of
        // photos, video or audio, though its message names photos.
        if (activityUploadSkillNameEt.getText().toString().trim().isEmpty()) {
            showToast(getString(R.string.please_enter) + getString(R.string.match_name));
            return;
        }
        if (images.isEmpty() && video == null && audio == null) {
            showToast(getString(R.string.please_select) + getString(R.string.photo));
            return;
        }
        // The progress stays up until send succeeds or failed runs; uploaded is emptied right
        // after so a resubmit starts from nothing.
        showProgress();
        while (uploaded.length() > 0) uploaded.remove(0);
        // Order is images (type 1), video (3), audio (2), then send; each stage starts the next
        // only from its success path.
        upload(1, images, () -> upload(3, video == null ? Collections.<String>emptyList() : Collections.singletonList(video),
                () -> upload(2, audio == null ? Collections.<String>emptyList() : Collections.singletonList(audio), this::send)));
    }

    /** Uploads the files of one type (1 image, 2 audio, 3 video), then runs next. */
    private void upload(final int type, List<String> paths, final Runnable next) {
        // An empty list skips straight to the next stage, so a missing video or audio makes no
        // request.
        if (paths.isEmpty()) {
            next.run();
            return;
        }
        List<File> files = new ArrayList<>();
        for (String path : paths) files.add(new File(path));
        // Posts all files of this type in one request; the reply names the stored files under keys
        // that begin with url.
        ENet.post(type, null, files, this, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject answer = new JSONObject(response.body());
                    for (Iterator<String> keys = answer.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // Each key starting with url becomes one asset, and other keys are
                        // ignored; a reply with url0 and url1 for two images adds two image
                        // entries.
                        if (key.startsWith("url")) {
                            uploaded.put(new JSONObject().put("url", answer.getString(key))
                                    .put("type", type == 1 ? "image" : type == 2 ? "audio" : "video"));
                        }
                    }
                    next.run();
                } catch (JSONException e) {
                    // A reply that is not valid JSON ends the chain the same way a network error
                    // does.
                    failed();
                }
            }

            @Override
            public void onError(Response<String> response) {
                failed();
            }
        });
    }

    private void send() {
        JSONObject body = new JSONObject();
        try {
            // assets carries every URL the chain gathered, each tagged image, audio or video.
            body.put("eId", getIntent().getStringExtra("eId")).put("sId", HttpUtils.getId()).put("aId", HttpUtils.getAId())
                    .put("grade", HttpUtils.getGrade()).put("klass", HttpUtils.getKlass())
                    .put("name", activityUploadSkillNameEt.getText().toString().trim()).put("form", form).put("assets", uploaded);
        } catch (JSONException e) {
            return;
        }
        // Posts a JSON body to the same path the list screen reads from.
        ENet.post(Constants.URL("/v2/skillExams"), this, body, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissProgress();
                showToast(getString(R.string.upload_success));
                // The form closes only after the server accepts the performance; on failure the
                // inputs stay for another try.
                finish();
            }

            @Override
            public void onError(Response<String> response) {
                failed();
            }
        });
    }

    /**
     * The common end for every failed stage: hides the progress and shows one generic message,
     * with no retry of single uploads.
     */
    private void failed() {
        dismissProgress();
        showToast(getString(R.string.upload_fail));
    }

    private void stopAudio() {
        if (player != null) {
            // Nulling after release makes playAudio build a new player on the next play.
            player.release();
            player = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus, cancels this screen's requests and frees the player before
        // the base teardown.
        EventBus.getDefault().unregister(this);
        ENet.cancelRequest(this);
        stopAudio();
        super.onDestroy();
    }
}
