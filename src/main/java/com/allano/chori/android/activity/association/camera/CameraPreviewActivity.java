/*
 * Shows the photo or video just taken, read from the first entry of the assets list in the
 * launching intent, and lets the user play a video, rotate a clip-page photo, go back to the
 * camera or go on to SendContentActivity. Rotation keeps the in-memory bitmap and assets entry 0
 * in step, so the send step receives the rotated file's path. Going back or going on both finish
 * this screen.
 */
package com.allano.chori.android.activity.association.camera;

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
import com.allano.chori.android.activity.association.detail.SendContentActivity;
import com.allano.chori.android.media.VideoPlayActivity;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.SDCardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/*
 * 拍照预览
 */
public class CameraPreviewActivity extends BaseActivity {

    @BindView(R.id.activity_camera_preview_iv)
    public ImageView activity_camera_preview_iv;
    @BindView(R.id.activity_camera_preview_finish_tv)
    public TextView activity_camera_preview_finish_tv;
    @BindView(R.id.activity_camera_preview_rotate_iv)
    public ImageView activity_camera_preview_rotate_iv;
    @BindView(R.id.activity_camera_preview_icon)
    public ImageView activity_camera_preview_icon;
    /**
     * Decoded once from assets entry 0 in initData and replaced by each rotation, so rotations
     * build on each other.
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
        initView();
        initData();
    }

    private void initView() {
        tId = getIntent().getStringExtra("tId");
        type = getIntent().getStringExtra("type");
        clip = getIntent().getBooleanExtra("clip", false);
        // The list must hold at least one path; only entry 0 is read or replaced here.
        assets = getIntent().getStringArrayListExtra("assets");
        activity_camera_preview_icon.setVisibility(StringUtils.equals("video", type) ? View.VISIBLE : View.GONE);
        activity_camera_preview_finish_tv.setText(getResources().getString(StringUtils.equals("video", type) ? R.string.use_video : R.string.use_photo));
        // Rotation is offered only when the camera sent clip, which it does from its page 2.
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
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("tId", tId);
        // Restores the camera page passed in; showClip is not passed, so the camera opens with its
        // clip page.
        intent.putExtra("cameraType", getIntent().getIntExtra("cameraType", 0));
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.activity_camera_preview_rotate_iv)
    public void rotate() {
        // Each tap turns the picture a further 90 degrees counterclockwise and writes a new
        // timestamped JPEG, then points both the preview and assets entry 0 at it; four taps bring
        // it back to the starting orientation.
        bitmap = rotaingImageView(bitmap, -90);
        String path = SDCardUtils.getSDCardPathByEnvironment() + "/iArt/temp/image" + System.currentTimeMillis() + ".jpeg";
        ImageUtils.save(bitmap, path, Bitmap.CompressFormat.JPEG);
        Glide.with(this).load(path).into(activity_camera_preview_iv);
        assets.set(0, path);
    }

    /**
     * Builds a rotated copy with filtering on; a quarter turn swaps the sides, e.g. 1200x900
     * becomes 900x1200.
     */
    private Bitmap rotaingImageView(Bitmap source, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        System.out.println("angle2=" + degrees);
        // 创建新的图片
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @OnClick(R.id.activity_camera_preview_finish_tv)
    public void next() {
        // Forwards tId, type and the possibly rotated assets; the clip flag is not passed on.
        Intent intent = new Intent(this, SendContentActivity.class);
        intent.putExtra("tId", tId);
        intent.putExtra("type", type);
        intent.putStringArrayListExtra("assets", assets);
        startActivity(intent);
        finish();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_camera_preview;
    }
}
