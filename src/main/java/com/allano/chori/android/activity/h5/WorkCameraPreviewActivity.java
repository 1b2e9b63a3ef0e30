/*
 * Shows one captured photo or video, given as the first path of the "assets" extra; for video it
 * adds a play button and changes the confirm label. Confirming posts a WorkPushAssetsEvent with
 * the asset list and type, then closes. Previous and back both reopen WorkCameraActivity with the
 * cameraType, allowCameraVideo, tId and isPush extras passed back. When the "clip" extra is true,
 * a rotate button turns the image and swaps the new file into the list.
 */
package com.allano.chori.android.activity.h5;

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
import com.allano.chori.android.event.WorkPushAssetsEvent;
import com.allano.chori.android.media.VideoPlayActivity;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.SDCardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class WorkCameraPreviewActivity extends BaseActivity {

    @BindView(R.id.activity_camera_preview_iv)
    public ImageView activity_camera_preview_iv;
    @BindView(R.id.activity_camera_preview_finish_tv)
    public TextView activity_camera_preview_finish_tv;

    @BindView(R.id.activity_camera_preview_icon)
    public ImageView activity_camera_preview_icon;

    @BindView(R.id.activity_camera_preview_rotate_iv)
    public ImageView activity_camera_preview_rotate_iv;
    private String tId = "";

    private String type = "";//video 本地视频 image 本地图片
    /**
     * WorkCameraActivity does not send "clip", so when opened from there this stays false and the
     * rotate button is hidden.
     */
    private boolean clip = false;
    /**
     * Only index 0 is ever read or replaced.
     */
    private ArrayList<String> assets = new ArrayList<>();

    @Override
    public void initBindView(Bundle savedInstanceState) {
        addStatusPadding();
        setTitle("预览");
        hideLeftIcon();
        initView();
        initData();
    }

    private void initView() {
        // The type decides both the play button's visibility and the confirm label: "video" shows
        // the button, anything else hides it.
        type = getIntent().getStringExtra("type");
        clip = getIntent().getBooleanExtra("clip", false);
        assets = getIntent().getStringArrayListExtra("assets");
        activity_camera_preview_icon.setVisibility(StringUtils.equals("video", type) ? View.VISIBLE : View.GONE);
        activity_camera_preview_finish_tv.setText(StringUtils.equals("video", type) ? "使用视频" : "使用照片");
        activity_camera_preview_rotate_iv.setVisibility(clip ? View.VISIBLE : View.GONE);
        Glide.with(WorkCameraPreviewActivity.this).load(assets.get(0)).into(activity_camera_preview_iv);
    }

    private void initData() {
        // Decoded once here; rotate works from this copy rather than re-reading the file.
        bitmap = ImageUtils.getBitmap(assets.get(0));
    }

    @OnClick(R.id.activity_camera_preview_icon)
    public void play() {
        Intent intent = new Intent(this, VideoPlayActivity.class);
        intent.putExtra("videoUrl", assets.get(0));
        startActivity(intent);
    }

    /**
     * Reopens the capture screen with the extras it sent here, then closes this preview.
     */
    @OnClick(R.id.activity_camera_preview_previous_tv)
    public void previous() {
        Intent intent = new Intent(this, WorkCameraActivity.class);
        intent.putExtra("cameraType", getIntent().getIntExtra("cameraType", 0));
        intent.putExtra("allowCameraVideo", getIntent().getBooleanExtra("allowCameraVideo", false));
        intent.putExtra("tId", getIntent().getStringExtra("tId"));
        intent.putExtra("isPush", getIntent().getBooleanExtra("isPush", false));
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.activity_camera_preview_rotate_iv)
    public void rotate() {
        // Negative angles turn counter-clockwise, so a 1080 by 1920 image becomes 1920 by 1080.
        bitmap = rotaingImageView(bitmap, -90);
        // A new file name on each tap, so each rotation writes a separate JPEG.
        String s = SDCardUtils.getSDCardPathByEnvironment() + "/iArt/temp/image" + System.currentTimeMillis() + ".jpeg";
        // 先保存旋转后的图片，再加载新路径
        if (ImageUtils.save(bitmap, s, Bitmap.CompressFormat.JPEG)) {
            Glide.with(WorkCameraPreviewActivity.this).load(s).into(activity_camera_preview_iv);
            assets.set(0, s);
        }
    }

    /**
     * The rotated result replaces this field, so turns add up: two taps give -180 degrees.
     */
    Bitmap bitmap;

    /**
     * Creates a new bitmap from the whole source through the rotation matrix, with filtering on.
     */
    private Bitmap rotaingImageView(Bitmap bitmap, int angle) {
        /*旋转图片 动作 */
        Matrix matrix = new Matrix();

        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        //创建并返回旋转后Bitmap对象
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    /**
     * Sends the possibly rotated path list and the type to event subscribers, then closes.
     */
    @OnClick(R.id.activity_camera_preview_finish_tv)
    public void next() {
        EventBus.getDefault().post(new WorkPushAssetsEvent(assets, type));
        finish();
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_camera_preview;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does not call the default back handling; it reopens the capture screen the same way previous
     * does, and finish closes this one.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, WorkCameraActivity.class);
        intent.putExtra("cameraType", getIntent().getIntExtra("cameraType", 0));
        intent.putExtra("allowCameraVideo", getIntent().getBooleanExtra("allowCameraVideo", false));
        intent.putExtra("tId", getIntent().getStringExtra("tId"));
        intent.putExtra("isPush", getIntent().getBooleanExtra("isPush", false));
        startActivity(intent);
        finish();
    }
}
