/*
 * Shows the first captured photo or video path passed in the intent and lets the user act on it
 * before it is handed back. For a photo with the clip flag set, each rotate tap turns the decoded
 * bitmap a quarter turn counter-clockwise, saves it as a new JPEG and puts that path into the
 * first slot of assets, so next posts the rotated file. next sends the asset list and type in a
 * SkillCameraEvent over the default EventBus and closes, play opens the video, and previous
 * reopens the camera screen.
 */
package com.allano.chori.android.activity.skillexam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.R;
import com.allano.chori.android.event.SkillCameraEvent;
import com.allano.chori.android.media.VideoPlayActivity;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.SDCardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SkillCameraPreviewActivity extends BaseActivity {

    @BindView(R.id.activity_camera_preview_iv)
    public ImageView activity_camera_preview_iv;
    @BindView(R.id.activity_camera_preview_icon)
    public ImageView activity_camera_preview_icon;
    @BindView(R.id.activity_camera_preview_finish_tv)
    public TextView activity_camera_preview_finish_tv;
    @BindView(R.id.activity_camera_preview_rotate_iv)
    public ImageView activity_camera_preview_rotate_iv;
    /**
     * Decoded once from the first asset and then replaced by each rotation, so rotations add up:
     * four taps bring the image back to its starting orientation.
     */
    Bitmap bitmap;
    private String tId = "";
    private String type = "";
    private boolean clip = false;
    private ArrayList<String> assets = new ArrayList<>();


    @Override
    public void initBindView(Bundle savedInstanceState) {
        setTitle(getResources().getString(R.string.preview));
        hideLeftIcon();
        // initView must run first: it fills assets from the intent, which initData reads.
        initView();
        initData();
    }

    private void initView() {
        tId = getIntent().getStringExtra("tId");
        type = getIntent().getStringExtra("type");
        clip = getIntent().getBooleanExtra("clip", false);
        // The intent must carry a non-empty assets list, since its first entry is loaded here and
        // in initData.
        assets = getIntent().getStringArrayListExtra("assets");
        activity_camera_preview_icon.setVisibility(
                StringUtils.equals("video", type) ? View.VISIBLE : View.GONE);
        activity_camera_preview_finish_tv.setText(
                getResources().getString(
                        StringUtils.equals("video", type) ? R.string.use_video
                                : R.string.use_photo));
        activity_camera_preview_rotate_iv.setVisibility(clip ? View.VISIBLE : View.GONE);
        Glide.with(this).load(assets.get(0)).into(activity_camera_preview_iv);
    }

    private void initData() {
        bitmap = ImageUtils.getBitmap(assets.get(0));
    }

    @OnClick(R.id.activity_camera_preview_icon)
    public void play() {
        Intent intent = new Intent(this, VideoPlayActivity.class);
        intent.putExtra("videoUrl", assets.get(0));
        startActivity(intent);
    }

    @OnClick(R.id.activity_camera_preview_previous_tv)
    public void previous() {
        Intent intent = new Intent(this, SkillCameraActivity.class);
        // Passes back the camera options this screen was opened with, defaulting to 0, true and
        // true when absent, then finishes so the camera screen takes its place.
        intent.putExtra("cameraType", getIntent().getIntExtra("cameraType", 0));
        intent.putExtra("showClip", getIntent().getBooleanExtra("showClip", true));
        intent.putExtra("showPhoto", getIntent().getBooleanExtra("showPhoto", true));
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.activity_camera_preview_rotate_iv)
    public void rotate() {
        bitmap = rotaingImageView(bitmap, -90);
        // The current time in milliseconds makes each saved file name new, so an earlier
        // rotation's file is not overwritten.
        String targetPath = SDCardUtils.getSDCardPathByEnvironment()
                + "/iArt/temp/"
                + "image" + System.currentTimeMillis() + ".jpeg";

        ImageUtils.save(bitmap, targetPath, Bitmap.CompressFormat.JPEG);
        Glide.with(this).load(targetPath).into(activity_camera_preview_iv);
        assets.set(0, targetPath);
    }

    /**
     * The matrix rotation swaps width and height for a quarter turn, e.g. a 400×300 bitmap comes
     * back 300×400; filtering is on for a smoother result.
     */
    private Bitmap rotaingImageView(Bitmap bitmap, int angle) {

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);

        // 创建新的图片
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @OnClick(R.id.activity_camera_preview_finish_tv)
    public void next() {
        SkillCameraEvent event = new SkillCameraEvent();
        event.setList(assets);
        event.setType(type);
        EventBus.getDefault().post(event);
        finish();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_camera_preview;
    }
}
