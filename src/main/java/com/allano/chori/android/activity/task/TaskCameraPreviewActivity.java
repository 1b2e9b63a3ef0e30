/*
 * Previews one captured photo or video. The type and asset list come from the intent, the first
 * asset is loaded with Glide, and the play icon appears only for video. "Previous" reopens the
 * camera with the original options so it starts on the same page, and the finish button sends the
 * asset on to TaskSendContentActivity. Both routes finish this screen.
 */
package com.allano.chori.android.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.R;
import com.allano.chori.android.media.VideoPlayActivity;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class TaskCameraPreviewActivity extends BaseActivity {

    @BindView(R.id.activity_camera_preview_iv)
    public ImageView activity_camera_preview_iv;
    @BindView(R.id.activity_camera_preview_icon)
    public ImageView activity_camera_preview_icon;
    @BindView(R.id.activity_camera_preview_finish_tv)
    public TextView activity_camera_preview_finish_tv;

    String tid = null;
    String pid = null;
    private String type = "";
    /**
     * Replaced by the intent's list in initView; the camera screen sends exactly one path, and
     * get(0) needs at least one.
     */
    private ArrayList<String> assets = new ArrayList<>();


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_camera_preview;
    }

    @Override
    public void initBindView(Bundle savedInstanceState) {
        setTitle(getString(R.string.preview));
        hideLeftIcon();
        initView();
        initData();
    }

    private void initView() {
        type = getIntent().getStringExtra("type");
        assets = getIntent().getStringArrayListExtra("assets");
        // Video shows the play icon and the use-video label; any other type shows the photo label
        // and no icon.
        activity_camera_preview_icon.setVisibility(StringUtils.equals("video", type) ? View.VISIBLE : View.GONE);
        activity_camera_preview_finish_tv.setText(getString(StringUtils.equals("video", type) ? R.string.use_video : R.string.photo));
        // The path is loaded directly; for a video, Glide is given the same file path.
        Glide.with(this).load(assets.get(0)).into(activity_camera_preview_iv);

    }

    /**
     * The ids aren't used here; they are only passed on to the next or previous screen.
     */
    private void initData() {
        tid = getIntent().getStringExtra("tid");
        pid = getIntent().getStringExtra("pid");
    }

    @OnClick(R.id.activity_camera_preview_icon)
    public void play() {
        Intent intent = new Intent(TaskCameraPreviewActivity.this, VideoPlayActivity.class);
        intent.putExtra("videoUrl", assets.get(0));
        startActivity(intent);
    }

    /**
     * Reads showClip and cameraType with the same defaults the camera screen uses, so a missing
     * extra gives the same result on both screens.
     */
    @OnClick(R.id.activity_camera_preview_previous_tv)
    public void previous() {
        Intent intent = new Intent(this, TaskCameraActivity.class);
        intent.putExtra("tid", tid);
        intent.putExtra("pid", pid);
        intent.putExtra("showClip", getIntent().getBooleanExtra("showClip",true));
        intent.putExtra("cameraType", getIntent().getIntExtra("cameraType",0));
        intent.putExtra("sidType", getIntent().getStringExtra("sidType"));
        startActivity(intent);
        finish();
    }

    /**
     * Forwards the type and the asset list unchanged, with the ids and the raw sidType extra.
     */
    @OnClick(R.id.activity_camera_preview_finish_tv)
    public void next() {
        Intent intent = new Intent(this, TaskSendContentActivity.class);
        intent.putExtra("tid", tid);
        intent.putExtra("pid", pid);
        intent.putExtra("type", type);
        intent.putStringArrayListExtra("assets", assets);
        intent.putExtra("sidType", getIntent().getStringExtra("sidType"));
        startActivity(intent);
        finish();
    }
}
