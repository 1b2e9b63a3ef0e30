/*
 * Runs a capture screen with a JCameraView under a ViewPager that holds a photo page and, only
 * when the "allowCameraVideo" extra is true, a video page. initBindView reads the extras, limits
 * the start page, then builds the pages and registers a listener on the CameraInterface singleton.
 * That listener saves a captured bitmap as a JPEG, or takes the recorded file path, and passes it
 * to preview, which opens WorkCameraPreviewActivity and closes this screen. A 60-second
 * CountDownTimer times each recording; stopping by tap, page change, pause or timeout all go
 * through videoRecordFinish. Cancel and back both post a WorkPushAssetsEvent with null fields
 * before closing.
 */
package com.allano.chori.android.activity.h5;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.R;
import com.allano.chori.android.activity.association.camera.CameraHelpActivity;
import com.allano.chori.android.activity.association.camera.cameralibrary.CameraInterface;
import com.allano.chori.android.activity.association.camera.cameralibrary.JCameraView;
import com.allano.chori.android.activity.association.camera.cameralibrary.listener.JCameraListener;
import com.allano.chori.android.event.WorkPushAssetsEvent;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.SDCardUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WorkCameraActivity extends BaseActivity {

    public static final String FRAGMENT_TAG = "camera";

    @BindView(R.id.activity_camera_jv)
    public JCameraView activity_camera_jv;
    @BindView(R.id.activity_camera_pb)
    public ProgressBar activity_camera_pb;

    @BindView(R.id.activity_camera_sv_ll)
    public RelativeLayout activity_camera_sv_ll;
    @BindView(R.id.activity_camera_sv_image_tv)
    public TextView activity_camera_sv_image_tv;
    @BindView(R.id.activity_camera_sv_video_tv)
    public TextView activity_camera_sv_video_tv;
    @BindView(R.id.activity_camera_sv_clip_tv)
    public TextView activity_camera_sv_clip_tv;

    @BindView(R.id.activity_camera_vp)
    public ViewPager activity_camera_vp;
    /**
     * When false the pager never gets a second page, so every use of page index 1 below is guarded
     * by this flag.
     */
    private boolean allowCameraVideo;//允许录像

    /**
     * Both page layouts are inflated once in initViewPagerLayout and handed to the pager as they
     * are.
     */
    private View cameraImageLayout;
    private View cameraVideoLayout;
    /**
     * Kept as fields because record start and stop, onPause and the timer's onFinish all change
     * this icon and the switch's clickability.
     */
    private ImageView camera_video_iv;
    private ImageView camera_video_switch;

    /**
     * Parallel to viewList: the same index is the same page, and both are rebuilt together in
     * initFragment.
     */
    private List<String> titleList = new ArrayList<>();
    private List<View> viewList = new ArrayList<>();
    /**
     * Root folder for saved media, chosen by API level in initData; captured photos are written
     * under it.
     */
    private String basePath;

    /**
     * Elapsed milliseconds of the current recording, written only by the timer's onTick, so it
     * advances once per second and lags real time by up to a second.
     */
    private long recordCount = 0;
    /**
     * True from the start tap until videoRecordFinish runs; page changes and onPause check it to
     * stop a running recording.
     */
    private boolean isRecord = false;
    /**
     * Start page index: 0 is photo, 1 is video.
     */
    private int cameraType = 0;


    @Override
    public void initBindView(Bundle savedInstanceState) {
        setTitle("");
        hideLeftIcon();
        setRightIconShow(false);
        cameraType = getIntent().getIntExtra("cameraType", 0);
        allowCameraVideo = getIntent().getBooleanExtra("allowCameraVideo", false);
        // Keeps the start page inside the pager: with video off any value becomes 0; with video
        // on, 3 becomes 1 and 0 or 1 stay as they are.
        if (!allowCameraVideo) {
            cameraType = 0;
        } else {
            if (cameraType > 1) {
                cameraType = 1;
            }
        }
        activity_camera_sv_clip_tv.setVisibility(View.GONE);
        activity_camera_sv_video_tv.setVisibility(allowCameraVideo ? View.VISIBLE : View.GONE);
        // initData must register the capture listener and save path, and initFragment must build
        // the pages, before the user can press the shutter.
        initView();
        initData();
        initFragment();
        addStatusPadding();
    }

    /**
     * True shows the help icon as a 20dp square pinned to the right and centred vertically; false
     * hides it.
     */
    private void setRightIconShow(boolean isShow) {
        if (isShow) {
            setRightIcon(R.drawable.camera_help);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(SizeUtils.dp2px(20), SizeUtils.dp2px(20));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            getRightIcon().setLayoutParams(layoutParams);
        } else {
            hideRightIcon();
        }
    }

    private void initView() {
        // Matches the timer's 60000 ms length, so the progress value equals the elapsed
        // milliseconds.
        activity_camera_pb.setMax(60000);
    }

    private void initFragment() {
        titleList.clear();
        titleList.add(getString(R.string.photo));
        if (allowCameraVideo) {
            titleList.add(getString(R.string.video));
        }
        viewList.clear();
        // Must run before the pages are added, since it is what creates cameraImageLayout and
        // cameraVideoLayout.
        initViewPagerLayout();
        viewList.add(cameraImageLayout);
        if (allowCameraVideo) {
            viewList.add(cameraVideoLayout);
        }


        // Each page object is the prebuilt view itself: instantiateItem adds it and returns it as
        // the key, isViewFromObject compares by identity, and destroyItem removes it again.
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() { // 获得size
                return viewList.size();
            }


            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(viewList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(viewList.get(position));
                return viewList.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titleList.get(position);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
        };


        activity_camera_vp.setAdapter(adapter);
        activity_camera_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                setSelectScrollAndColor(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // cameraType was already limited in initBindView, so this index exists in the pager.
        activity_camera_vp.setCurrentItem(cameraType);
        adapter.notifyDataSetChanged();
    }

    private void initViewPagerLayout() {
        // Inflated with no parent because the pager attaches each page itself in instantiateItem.
        cameraImageLayout = LayoutInflater.from(this).inflate(R.layout.camera_image_layout, null);
        TextView camera_image_tv = cameraImageLayout.findViewById(R.id.camera_image_tv);
        ImageView camera_image_iv = cameraImageLayout.findViewById(R.id.camera_image_iv);
        ImageView camera_image_switch = cameraImageLayout.findViewById(R.id.camera_image_switch);

        camera_image_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancle();
            }
        });
        camera_image_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto();
            }
        });
        camera_image_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchCamera();
            }
        });

        cameraVideoLayout = LayoutInflater.from(this).inflate(R.layout.camera_video_layout, null);
        TextView camera_video_tv = cameraVideoLayout.findViewById(R.id.camera_video_tv);
        camera_video_iv = cameraVideoLayout.findViewById(R.id.camera_video_iv);
        camera_video_switch = cameraVideoLayout.findViewById(R.id.camera_video_switch);
        camera_video_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancle();
            }
        });
        camera_video_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap toggles: the first resets the count, starts the timer and recording, and
                // locks the camera switch; the next restores the idle icon and switch, then stops
                // through videoRecordFinish.
                if (!isRecord) {
                    isRecord = true;
                    recordCount = 0;
                    videoTimer.start();
                    activity_camera_jv.recordStart();
                    camera_video_switch.setClickable(false);
                    camera_video_iv.setImageResource(R.drawable.space_h5_record_stop);
                } else {
                    isRecord = false;
                    camera_video_switch.setClickable(true);
                    camera_video_iv.setImageResource(R.drawable.space_h5_video_record_idle);
                    videoRecordFinish();
                }

            }
        });
        camera_video_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchCamera();
            }
        });
    }


    /**
     * Stops the timer and recording. For example, stopping at 1000 ms resets the progress bar and
     * calls recordEnd(true, 1000); stopping at 5000 ms leaves the bar at 5000 and calls
     * recordEnd(false, 5000).
     */
    private void videoRecordFinish() {
        if (null != videoTimer) {
            videoTimer.cancel();
        }
        isRecord = false;
        if (recordCount < 1500) {
            activity_camera_pb.setProgress(0);
        }
        activity_camera_jv.recordEnd(recordCount < 1500 ? true : false, recordCount);
        activity_camera_jv.setTipVisible(View.GONE);
    }

    /**
     * Leaving a page while recording stops the recording first. Both tabs are reset to the
     * secondary colour, then only the selected one gets the accent colour.
     */
    private void setSelectScrollAndColor(int position) {
        if (isRecord) {
            videoRecordFinish();
        }
        activity_camera_sv_image_tv.setTextColor(ContextCompat.getColor(this, R.color.h5_space_text_secondary));
        activity_camera_sv_video_tv.setTextColor(ContextCompat.getColor(this, R.color.h5_space_text_secondary));
        switch (position) {
            case 0:
                activity_camera_sv_image_tv.setTextColor(ContextCompat.getColor(this, R.color.h5_space_accent));
                activity_camera_jv.setClipVisibile(View.GONE);
                setRightIconShow(false);
                break;
            case 1:
                // Page 1 only exists with video allowed; its icon and switch are reset so a
                // recording stopped by the page change leaves no stop icon behind.
                if (allowCameraVideo) {
                    activity_camera_sv_video_tv.setTextColor(ContextCompat.getColor(this, R.color.h5_space_accent));
                    activity_camera_jv.setClipVisibile(View.GONE);
                    setRightIconShow(false);
                    if (null != camera_video_switch) {
                        camera_video_switch.setClickable(true);
                    }
                    if (null != camera_video_iv) {
                        camera_video_iv.setImageResource(R.drawable.space_h5_video_record_idle);
                    }
                }
                break;
        }
    }

    private void initData() {
        // From API 30 the app-specific Pictures directory is used. Below that, the SD card path
        // is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            basePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        } else {
            basePath = SDCardUtils.getSDCardPathByEnvironment();
        }
        // Video files and captured photos share this folder.
        String img_path = basePath + "/iArt/temp";
        activity_camera_jv.setSaveVideoPath(img_path);//设置视频保存路径
        activity_camera_jv.setMediaQuality(2 * 1000 * 1000);//设置视频比特率
        // Registered on a shared singleton, which is why onDestroy sets it back to null.
        CameraInterface.getInstance().setjCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap1) {
                // The name carries the capture time in milliseconds, so each shot gets its own
                // file, for example image123.jpeg; if saving fails, no preview opens and the
                // screen stays.
                String s = basePath + "/iArt/temp/image" + System.currentTimeMillis() + ".jpeg";
                if (ImageUtils.save(bitmap1, s, Bitmap.CompressFormat.JPEG)) {
                    preview("image", s);
                }
            }

            @Override
            public void recordSuccess(String s, Bitmap bitmap1) {
                //视频路径
                preview("video", s);
            }
        });
        // Each camera session starts with the flash off.
        activity_camera_jv.setFlashRes("off");
    }

    /**
     * Tab taps move the pager; a video tab tap is ignored when video is off, because page 1 would
     * not exist.
     */
    @OnClick({R.id.activity_camera_sv_image_tv, R.id.activity_camera_sv_video_tv})
    public void btnSelect(View view) {
        switch (view.getId()) {
            case R.id.activity_camera_sv_image_tv:
                activity_camera_vp.setCurrentItem(0);
                break;
            case R.id.activity_camera_sv_video_tv:
                if (allowCameraVideo) {
                    activity_camera_vp.setCurrentItem(1);
                }
                break;
        }
    }

    @Override
    public void onRightIconClick() {
        Intent intent = new Intent(this, CameraHelpActivity.class);
        startActivity(intent);
    }

    /**
     * Posts an event whose assets and type are both null, then closes without opening a preview.
     */
    private void cancle() {
        EventBus.getDefault().post(new WorkPushAssetsEvent(null, null));
        finish();
    }

    /**
     * 拍照
     */
    private long clickTime = 0;

    /**
     * A tap fires only when more than 2000 ms have passed since the previous tap: taps at 0, 1500
     * and 3000 ms fire only the first, since the gaps are 1500 ms each.
     */
    private void takePhoto() {
        if (System.currentTimeMillis() - clickTime > 2000) {
            activity_camera_jv.takePhoto();
        }
        clickTime = System.currentTimeMillis();
    }


    /**
     * Wraps the single path in a list and forwards tId, the current page index as cameraType, and
     * allowCameraVideo, so the preview's back action can reopen this screen on the same page.
     */
    private void preview(String type, String assets) {
        ArrayList<String> assets1 = new ArrayList<>();
        assets1.add(assets);
        Intent intent = new Intent(this, WorkCameraPreviewActivity.class);
        intent.putExtra("tId", getIntent().getStringExtra("tId"));
        intent.putExtra("type", type);
        intent.putStringArrayListExtra("assets", assets1);
        intent.putExtra("cameraType", activity_camera_vp.getCurrentItem());
        intent.putExtra("allowCameraVideo", allowCameraVideo);
        startActivity(intent);
        finish();
    }

    private void switchCamera() {
        activity_camera_jv.switchCamera();
    }


    /**
     * The camera view follows the activity lifecycle, so it gets resumed and paused alongside it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        activity_camera_jv.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activity_camera_jv.onPause();
        // Pausing while recording stops it the same way a stop tap does.
        if (isRecord) {
            isRecord = false;
            camera_video_switch.setClickable(true);
            camera_video_iv.setImageResource(R.drawable.space_h5_video_record_idle);
            videoRecordFinish();
        }
    }

    /**
     * Runs 60 s with 1 s ticks. With 45000 ms left, the elapsed time is 15000, the title shows
     * 00:15 and the bar reads 15000 of 60000.
     */
    CountDownTimer videoTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            long longFormatTime1 = 60000 - millisUntilFinished;
            setTitle(TimeUtils.millis2String(longFormatTime1, new SimpleDateFormat("mm:ss")));
            recordCount = longFormatTime1;
            activity_camera_pb.setProgress((int) recordCount);
        }

        // Reaching 60 s restores the idle icon and switch, then stops the recording like a stop
        // tap.
        @Override
        public void onFinish() {
            videoTimer.cancel();
            camera_video_switch.setClickable(true);
            camera_video_iv.setImageResource(R.drawable.space_h5_video_record_idle);
            videoRecordFinish();
        }
    };

    /**
     * Cancelling the timer stops later ticks from writing to this screen's views after it is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != videoTimer) {
            videoTimer.cancel();
        }
        // The camera singleton lets go of this screen.
        CameraInterface.getInstance().setjCameraLisenter(null);
    }

    /**
     * Posts the same null event as cancle, then lets the default back handling close the screen.
     */
    @Override
    public void onBackPressed() {
        EventBus.getDefault().post(new WorkPushAssetsEvent(null, null));
        super.onBackPressed();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_camera;
    }

}
