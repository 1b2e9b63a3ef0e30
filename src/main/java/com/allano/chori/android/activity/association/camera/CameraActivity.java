/*
 * Runs a camera screen on a JCameraView with a ViewPager of photo, video and, unless the showClip
 * extra is false, clip pages. Video takes are timed by a 60-second CountDownTimer that fills the
 * progress bar and title and sets recordCount, which videoRecordFinish uses to flag takes under
 * 1500 ms. Photos and finished videos come back through a JCameraListener on the CameraInterface
 * singleton and are handed by path to CameraPreviewActivity, after which this screen finishes. The
 * isRecord flag is shared by the record button, page changes and onPause, and each ends an active
 * take by re-enabling the switch button and calling videoRecordFinish.
 */
package com.allano.chori.android.activity.association.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.allano.chori.android.activity.association.camera.cameralibrary.CameraInterface;
import com.allano.chori.android.activity.association.camera.cameralibrary.JCameraView;
import com.allano.chori.android.activity.association.camera.cameralibrary.listener.JCameraListener;
import com.allano.chori.android.utils.MyToastUtil;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.SDCardUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.cvutil.CVUtil;

public class CameraActivity extends BaseActivity {

    @BindView(R.id.activity_camera_jv)
    public JCameraView activity_camera_jv;
    @BindView(R.id.activity_camera_pb)
    public ProgressBar activity_camera_pb;
    @BindView(R.id.activity_camera_sv_ll)
    public RelativeLayout activity_camera_sv_ll;
    @BindView(R.id.activity_camera_sv_image_tv)
    public TextView activity_camera_sv_image_tv;
    @BindView(R.id.activity_camera_sv_clip_tv)
    public TextView activity_camera_sv_clip_tv;
    @BindView(R.id.activity_camera_vp)
    public ViewPager activity_camera_vp;
    private ImageView camera_video_iv;
    private ImageView camera_video_switch;

    private View cameraImageLayout;
    private View cameraClipLayout;
    private View cameraVideoLayout;

    private List<String> titleList = new ArrayList<>();
    private List<View> viewList = new ArrayList<>();

    public static final String FRAGMENT_TAG = "camera";
    /**
     * Milliseconds recorded so far; reset to 0 when a take starts and otherwise set only by
     * videoTimer ticks.
     */
    private long recordCount = 0;
    private static final int TYPE_FLASH_AUTO = 0x021;
    private static final int TYPE_FLASH_ON = 0x022;
    private static final int TYPE_FLASH_OFF = 0x023;

    /**
     * Starts at off; setFlashRes in initData applies it, which also replaces the auto icon that
     * initBindView sets first.
     */
    private int type_flash = TYPE_FLASH_OFF;
    /**
     * True from the record tap until videoRecordFinish; page changes and onPause read it to end a
     * take they interrupt.
     */
    private boolean isRecord = false;
    /**
     * Decides whether the clip page and its tab exist, so page index 2 is only valid when this is
     * true.
     */
    private boolean showClip = true;
    /**
     * Page index to open on: 0 photo, 1 video, 2 clip.
     */
    private int cameraType = 0;
    /**
     * Time of the last capture tap, read and updated by takePhoto to debounce.
     */
    private long clickTime = 0;

    @Override
    public void initBindView(Bundle savedInstanceState) {
        setTitle("");
        setLeftIcon(R.drawable.camera_lamp_auto);
        setRightIconShow(false);
        // Read before initFragment, which uses showClip to decide how many pages and titles to
        // build.
        showClip = getIntent().getBooleanExtra("showClip", true);
        cameraType = getIntent().getIntExtra("cameraType", 0);
        activity_camera_sv_clip_tv.setVisibility(showClip ? View.VISIBLE : View.GONE);
        initView();
        initData();
        initFragment();
    }

    /**
     * When shown, the help icon gets 20 dp square RelativeLayout parameters, aligned right and
     * vertically centred; otherwise it is hidden through the base class.
     */
    private void setRightIconShow(boolean show) {
        if (show) {
            setRightIcon(R.drawable.camera_help);
            RelativeLayout.LayoutParams relative = new RelativeLayout.LayoutParams(SizeUtils.dp2px(20), SizeUtils.dp2px(20));
            relative.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relative.addRule(RelativeLayout.CENTER_VERTICAL);
            getRightIcon().setLayoutParams(relative);
        } else {
            hideRightIcon();
        }
    }

    private void initView() {
        // The bar's max equals the timer's 60000 ms, so videoTimer sets progress directly in
        // elapsed milliseconds.
        activity_camera_pb.setMax(60000);
    }

    /**
     * Builds titles and pages in the same order so position n in both lists is the same page; the
     * clip entry is appended last, so index 2 means clip whenever it exists.
     */
    private void initFragment() {
        titleList.clear();
        titleList.add(getResources().getString(R.string.photo));
        titleList.add(getResources().getString(R.string.video));
        if (showClip) {
            titleList.add(getResources().getString(R.string.cut));
        }
        viewList.clear();
        // Must run before the adds below, since it assigns the three page fields they read.
        initViewPagerLayout();
        viewList.add(cameraImageLayout);
        viewList.add(cameraVideoLayout);
        if (showClip) {
            viewList.add(cameraClipLayout);
        }
        // Pages are plain views, not fragments: instantiateItem adds the stored view to the pager
        // and returns that view as its own key, which is why isViewFromObject compares by
        // identity.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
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
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        activity_camera_vp.setAdapter(pagerAdapter);
        activity_camera_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setSelectScrollAndColor(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        activity_camera_vp.setCurrentItem(cameraType);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Inflates the three page layouts without a parent, leaving the adapter to attach them, and
     * wires each page's buttons; the clip page is inflated and wired even when showClip keeps it
     * out of the pager.
     */
    private void initViewPagerLayout() {
        cameraImageLayout = LayoutInflater.from(this).inflate(R.layout.camera_image_layout, null);
        TextView camera_image_tv = cameraImageLayout.findViewById(R.id.camera_image_tv);
        ImageView camera_image_iv = cameraImageLayout.findViewById(R.id.camera_image_iv);
        ImageView camera_image_switch = cameraImageLayout.findViewById(R.id.camera_image_switch);
        camera_image_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancle();
            }
        });

        camera_image_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        camera_image_switch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });

        cameraVideoLayout = LayoutInflater.from(this).inflate(R.layout.camera_video_layout, null);
        TextView camera_video_tv = cameraVideoLayout.findViewById(R.id.camera_video_tv);
        // Kept as fields because the timer, page changes and onPause later change their image and
        // clickability.
        camera_video_iv = cameraVideoLayout.findViewById(R.id.camera_video_iv);
        camera_video_switch = cameraVideoLayout.findViewById(R.id.camera_video_switch);
        camera_video_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancle();
            }
        });
        // Toggles recording: the first tap resets recordCount, starts the timer and the view's
        // recording and locks the flash and switch buttons; the second tap runs the same stop
        // steps used by page changes and onPause.
        camera_video_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isRecord) {
                    isRecord = true;
                    recordCount = 0;
                    videoTimer.start();
                    activity_camera_jv.recordStart();
                    // The flash icon stays locked for the whole take; only videoRecordFinish
                    // unlocks it.
                    getLeftIcon().setClickable(false);
                    camera_video_switch.setClickable(false);
                    camera_video_iv.setImageResource(R.drawable.voice_pause);
                } else {
                    isRecord = false;
                    camera_video_switch.setClickable(true);
                    camera_video_iv.setImageResource(R.drawable.camera_photo);
                    videoRecordFinish();
                }
            }
        });
        camera_video_switch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });

        cameraClipLayout = LayoutInflater.from(this).inflate(R.layout.camera_clip_layout, null);
        TextView camera_clip_tv = cameraClipLayout.findViewById(R.id.camera_clip_tv);
        ImageView camera_clip_iv = cameraClipLayout.findViewById(R.id.camera_clip_iv);
        ImageView camera_clip_switch = cameraClipLayout.findViewById(R.id.camera_clip_switch);
        camera_clip_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancle();
            }
        });

        camera_clip_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        camera_clip_switch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });
    }

    /**
     * Stops the timer and ends the take on the view, passing whether it lasted under 1500 ms and
     * its length. Example: a stop after the tick that set recordCount to 1000 shows the too-short
     * toast, clears the bar and calls recordEnd(true, 1000); a stop at 2000 keeps the bar and
     * calls recordEnd(false, 2000).
     */
    private void videoRecordFinish() {
        if (null != videoTimer) {
            videoTimer.cancel();
        }
        isRecord = false;
        if (recordCount < 1500) {
            MyToastUtil.showToast(getResources().getString(R.string.recording_time_too_short));
            activity_camera_pb.setProgress(0);
        }
        activity_camera_jv.recordEnd(recordCount < 1500, recordCount);
        getLeftIcon().setClickable(true);
        activity_camera_jv.setTipVisible(View.GONE);
    }

    /**
     * Counts 60 s in 1 s ticks; each tick turns the remaining time into elapsed time, e.g. 45000
     * ms left gives recordCount 15000 and a quarter-full bar. When the full minute runs out,
     * onFinish ends the take as a stop tap would.
     */
    CountDownTimer videoTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            setTitle(TimeUtils.millis2String(60000 - millisUntilFinished, new SimpleDateFormat("mm:ss")));
            recordCount = 60000 - millisUntilFinished;
            activity_camera_pb.setProgress((int) recordCount);
        }

        @Override
        public void onFinish() {
            videoTimer.cancel();
            camera_video_switch.setClickable(true);
            camera_video_iv.setImageResource(R.drawable.camera_video);
            videoRecordFinish();
        }
    };

    /**
     * Swiping away while recording ends the take first, as the stop button does. Index 1 resets
     * both tab labels to black and takes the clip frame and help icon off.
     */
    private void setSelectScrollAndColor(int index) {
        if (isRecord) {
            camera_video_switch.setClickable(true);
            camera_video_iv.setImageResource(R.drawable.camera_photo);
            videoRecordFinish();
        }
        activity_camera_sv_image_tv.setTextColor(ContextCompat.getColor(this, R.color.black));
        activity_camera_sv_clip_tv.setTextColor(ContextCompat.getColor(this, R.color.black));
        switch (index) {
            case 0:
                activity_camera_sv_image_tv.setTextColor(ContextCompat.getColor(this, R.color.attendance_photo_select));
                activity_camera_jv.setClipVisibile(View.GONE);
                setRightIconShow(false);
                break;
            case 1:
                activity_camera_jv.setClipVisibile(View.GONE);
                setRightIconShow(false);
                break;
            // Only the clip page shows the view's clip frame and the help icon, whose click opens
            // CameraHelpActivity.
            case 2:
                activity_camera_sv_clip_tv.setTextColor(ContextCompat.getColor(this, R.color.attendance_photo_select));
                activity_camera_jv.setClipVisibile(View.VISIBLE);
                setRightIconShow(true);
                break;
        }
    }

    /**
     * Configures the save folder and media quality on the camera view, registers the capture
     * callbacks, then applies the starting flash mode.
     */
    private void initData() {
        // Media goes to a temp folder under the SD card path.
        String path = SDCardUtils.getSDCardPathByEnvironment() + "/iArt/temp";
        activity_camera_jv.setSaveVideoPath(path);
        activity_camera_jv.setMediaQuality(1200000);
        // Callbacks are registered on the CameraInterface singleton rather than on the view.
        CameraInterface.getInstance().setjCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                // Each photo gets a new timestamped name in the same folder the view saves videos
                // to.
                String path = SDCardUtils.getSDCardPathByEnvironment() + "/iArt/temp/image" + System.currentTimeMillis() + ".jpeg";
                boolean flag = false;
                // The page is read when the photo arrives; on the clip page the bitmap is passed
                // through CVUtil.getInstance().calibrationCropBitmap before being saved.
                if (2 == activity_camera_vp.getCurrentItem()) {
                    flag = ImageUtils.save(CVUtil.getInstance().calibrationCropBitmap(bitmap), path, Bitmap.CompressFormat.JPEG);
                } else {
                    flag = ImageUtils.save(bitmap, path, Bitmap.CompressFormat.JPEG);
                }
                // If saving fails nothing is shown and the camera stays open.
                if (flag) {
                    preview("image", path);
                }
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                // Videos are not copied; the path the camera view reports is passed on as is.
                preview("video", url);
            }
        });
        setFlashRes();
    }

    /**
     * Tapping a label moves the pager, which then fires onPageSelected; the clip label is GONE
     * when showClip is false, so page 2 is only requested when it exists.
     */
    @OnClick({R.id.activity_camera_sv_clip_tv, R.id.activity_camera_sv_image_tv})
    public void btnSelect(View view) {
        switch (view.getId()) {
            case R.id.activity_camera_sv_clip_tv:
                activity_camera_vp.setCurrentItem(2);
                break;
            case R.id.activity_camera_sv_image_tv:
                activity_camera_vp.setCurrentItem(0);
                break;
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_camera;
    }

    @Override
    public void onLeftIconClick() {
        //切换闪光灯
        type_flash++;
        // Cycles off, auto, on, off. This relies on the three constants being consecutive, so
        // TYPE_FLASH_OFF + 1 wraps back to TYPE_FLASH_AUTO.
        if (type_flash > TYPE_FLASH_OFF) {
            type_flash = TYPE_FLASH_AUTO;
        }
        setFlashRes();
    }

    @Override
    public void onRightIconClick() {
        startActivity(new Intent(this, CameraHelpActivity.class));
    }

    private void cancle() {
        finish();
    }

    /**
     * Debounces capture: a tap fires only if more than 2000 ms passed since the previous tap, and
     * clickTime is updated on every tap, fired or not. Example: taps at 0, 1500 and 3000 ms fire
     * only the first, since 3000 - 1500 = 1500 is not over 2000.
     */
    private void takePhoto() {
        if (System.currentTimeMillis() - clickTime > 2000) {
            activity_camera_jv.takePhoto();
        }
        clickTime = System.currentTimeMillis();
    }

    /**
     * Passes on tId, the media type, a one-element assets list and the current page as cameraType,
     * so going back from the preview reopens the same page; clip is set only from page 2. This
     * activity then finishes, so going back starts a new one.
     */
    private void preview(String type, String path) {
        ArrayList<String> assets = new ArrayList<>();
        assets.add(path);
        Intent intent = new Intent(this, CameraPreviewActivity.class);
        intent.putExtra("tId", getIntent().getStringExtra("tId"));
        intent.putExtra("type", type);
        if (2 == activity_camera_vp.getCurrentItem()) {
            intent.putExtra("clip", true);
        }
        intent.putStringArrayListExtra("assets", assets);
        intent.putExtra("cameraType", activity_camera_vp.getCurrentItem());
        startActivity(intent);
        finish();
    }

    private void switchCamera() {
        activity_camera_jv.switchCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera view follows the activity lifecycle, so it is resumed and paused from here.
        activity_camera_jv.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activity_camera_jv.onPause();
        // A take still running when the screen is paused is ended by the same steps as a stop tap.
        if (isRecord) {
            isRecord = false;
            camera_video_switch.setClickable(true);
            camera_video_iv.setImageResource(R.drawable.camera_photo);
            videoRecordFinish();
        }
    }

    /**
     * Maps the flash state to both the title-bar icon and the mode string given to the camera
     * view, keeping the two in step; a value outside the three constants changes neither.
     */
    private void setFlashRes() {
        switch (type_flash) {
            case TYPE_FLASH_AUTO:
                getLeftIcon().setImageResource(R.drawable.camera_lamp_auto);
                activity_camera_jv.setFlashRes("auto");
                break;
            case TYPE_FLASH_ON:
                getLeftIcon().setImageResource(R.drawable.camera_lamp_yes);
                activity_camera_jv.setFlashRes("on");
                break;
            case TYPE_FLASH_OFF:
                getLeftIcon().setImageResource(R.drawable.camera_lamp_no);
                activity_camera_jv.setFlashRes("off");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no tick touches the views after destruction.
        if (null != videoTimer) {
            videoTimer.cancel();
        }
    }
}
