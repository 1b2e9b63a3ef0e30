/*
 * Runs a camera screen with up to three pages: photo, video and crop. Each page is a ViewPager
 * page whose buttons drive one shared JCameraView. Launch extras pick the starting page, decide
 * whether the crop page exists, and carry ids that are passed on. A captured photo or a finished
 * recording comes back through a listener registered on CameraInterface, and the file path goes to
 * TaskCameraPreviewActivity before this screen finishes. Video uses a 60-second CountDownTimer
 * that feeds the title, the progress bar and recordCount; stopping, changing page, pausing and the
 * timer's end all end in videoRecordFinish.
 */
package com.allano.chori.android.activity.task;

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
import com.allano.chori.android.activity.association.camera.CameraHelpActivity;
import com.allano.chori.android.activity.association.camera.cameralibrary.CameraInterface;
import com.allano.chori.android.activity.association.camera.cameralibrary.JCameraView;
import com.allano.chori.android.activity.association.camera.cameralibrary.listener.JCameraListener;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.SDCardUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.cvutil.CVUtil;

public class TaskCameraActivity extends BaseActivity {
    public final static String FRAGMENT_TAG = "camera";
    /**
     * The three flash values are consecutive so onLeftIconClick can cycle them by incrementing:
     * AUTO 0X21 → ON 0X22 → OFF 0X23 → 0X24, which wraps to AUTO.
     */
    private final static int TYPE_FLASH_AUTO = 0X21;
    private final static int TYPE_FLASH_ON = 0X22;
    private final static int TYPE_FLASH_OFF = 0X23;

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
     * Parallel lists: index i holds the tab title and the view for pager page i. Both are rebuilt
     * in initFragment, and the crop entry is appended only when showClip is true.
     */
    private List<String> titleList = new ArrayList<>();
    private List<View> viewList = new ArrayList<>();
    private View cameraImageLayout;
    private View cameraVideoLayout;
    private View cameraClipLayout;
    private ImageView camera_video_switch;
    private ImageView camera_video_iv;

    /**
     * Elapsed milliseconds of the current recording, updated only on timer ticks. Under 1500 the
     * recording counts as too short in videoRecordFinish.
     */
    private long recordCount = 0;

    /**
     * Starts as OFF, so setFlashRes in initData replaces the auto icon that initBindView sets
     * first with the "off" icon.
     */
    private int type_flash = TYPE_FLASH_OFF;

    /**
     * True from the start tap until recording stops; page changes and onPause check it to stop an
     * active recording.
     */
    private boolean isRecord = false;
    String tid = null;
    String pid = null;
    /**
     * Defaults to "-1" when the extra is missing; preview() forwards the raw intent extra instead
     * of this field.
     */
    private String sidType = "-1";
    private boolean showClip = true;
    private int cameraType = 0;//0拍照 1录像 2裁切
    /**
     * Time of the last shutter tap, read by takePhoto to drop taps that come within 2000 ms of the
     * previous one.
     */
    private long clickTime = 0;

    @Override
    public void initBindView(Bundle savedInstanceState) {
        setTitle("");
        setLeftIcon(R.drawable.camera_lamp_auto);
        hideRightIcon();
        // Extras are read before initFragment because it needs showClip and cameraType to build
        // the pages and pick the first one.
        showClip = getIntent().getBooleanExtra("showClip", true);
        cameraType = getIntent().getIntExtra("cameraType", 0);
        sidType = getIntent().getStringExtra("sidType");
        if(sidType == null){
            sidType = "-1";
        }

        // Hides the crop tab label when the pager will have no third page, so btnSelect is never
        // asked for page 2 then.
        activity_camera_sv_clip_tv.setVisibility(showClip ? View.VISIBLE : View.GONE);


        initView();
        initData();
        initFragment();


    }

    /**
     * Shows the help icon sized 20dp square, right-aligned and vertically centred; the params are
     * RelativeLayout params, so they take effect inside a RelativeLayout parent.
     */
    private void setRightIconShow(boolean flag) {
        if (flag) {
            setRightIcon(R.drawable.camera_help);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(SizeUtils.dp2px(20), SizeUtils.dp2px(20));
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlp.addRule(RelativeLayout.CENTER_VERTICAL);
            getRightIcon().setLayoutParams(rlp);
        } else {
            hideRightIcon();
        }
    }

    private void initView() {
        // Matches the 60000 ms timer so that setting the progress to recordCount fills the bar at
        // one minute.
        activity_camera_pb.setMax(60000);
    }

    private void initFragment() {


        titleList.clear();
        titleList.add(getString(R.string.photo));
        titleList.add(getString(R.string.video));
        if (showClip) {
            titleList.add(getString(R.string.cut));
        }
        viewList.clear();
        // Must run before the views are added; otherwise the three layout fields are still null.
        initViewPagerLayout();
        viewList.add(cameraImageLayout);
        viewList.add(cameraVideoLayout);
        if (showClip) {
            viewList.add(cameraClipLayout);
        }


        // Serves the pre-inflated page views directly. instantiateItem adds a view and returns it
        // as the page key, so isViewFromObject is a plain identity check, and destroyItem removes
        // the view so it can be added again later.
        PagerAdapter myPagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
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
        };




        activity_camera_vp.setAdapter(myPagerAdapter);
        activity_camera_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                // Every selection, by swipe or by tab tap, goes through here, and this call also
                // stops a recording in progress.
                setSelectScrollAndColor(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Set after the listener is attached, so the listener can react to the starting page.
        activity_camera_vp.setCurrentItem(cameraType);
        myPagerAdapter.notifyDataSetChanged();

    }

    /**
     * Inflates the three page layouts without a parent, because the pager adapter adds them. The
     * photo and crop pages both shoot through takePhoto; captureSuccess tells them apart by the
     * current page.
     */
    private void initViewPagerLayout() {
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

        // The video button and switch are kept in fields because recording start and stop, page
        // changes and onPause all change their state later.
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
                //开始录制
                if (!isRecord) {
                    // Start: reset the count, start the timer and the recording, and lock the
                    // flash icon and the camera switch so neither can change mid-recording.
                    isRecord = true;
                    recordCount = 0;
                    videoTimer.start();
                    activity_camera_jv.recordStart();
                    getLeftIcon().setClickable(false);
                    camera_video_switch.setClickable(false);
                    camera_video_iv.setImageResource(R.drawable.voice_pause);
                } else {
                    // Stop: unlock the switch and restore the shutter icon here, because
                    // videoRecordFinish only handles the timer, the flash icon and the recording
                    // itself.
                    isRecord = false;
                    camera_video_switch.setClickable(true);
                    camera_video_iv.setImageResource(R.drawable.camera_photo);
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

        cameraClipLayout = LayoutInflater.from(this).inflate(R.layout.camera_clip_layout, null);
        TextView camera_clip_tv = cameraClipLayout.findViewById(R.id.camera_clip_tv);
        ImageView camera_clip_iv = cameraClipLayout.findViewById(R.id.camera_clip_iv);
        ImageView camera_clip_switch = cameraClipLayout.findViewById(R.id.camera_clip_switch);
        camera_clip_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancle();
            }
        });
        camera_clip_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto();
            }
        });
        camera_clip_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchCamera();
            }
        });


    }

    /**
     * Shared stop path. CountDownTimer ticks once at start and then about once a second, so
     * recordCount lags by up to a second. Stopping after 1.8 s leaves recordCount at 1000, which
     * is under 1500, so the too-short toast shows, the bar resets and recordEnd gets true as its
     * first argument.
     */
    private void videoRecordFinish() {
        if (videoTimer != null) {
            videoTimer.cancel();
        }

        isRecord = false;

        if (recordCount < 1500) {
            ToastUtils.showShort(getString(R.string.recording_time_too_short));
            activity_camera_pb.setProgress(0);
        }
        activity_camera_jv.recordEnd(recordCount < 1500, recordCount);

        getLeftIcon().setClickable(true);
        activity_camera_jv.setTipVisible(View.GONE);
    }


    /**
     * Resets all three tab colours to black, then highlights the chosen tab. Only page 2 shows the
     * crop overlay and the help icon. Page 1 also restores the video button and switch, which a
     * recording stopped by leaving that page would otherwise leave locked.
     */
    private void setSelectScrollAndColor(int position) {

        if (isRecord) {
            videoRecordFinish();
        }
        activity_camera_sv_image_tv.setTextColor(ContextCompat.getColor(this, R.color.black));
        activity_camera_sv_video_tv.setTextColor(ContextCompat.getColor(this, R.color.black));
        activity_camera_sv_clip_tv.setTextColor(ContextCompat.getColor(this, R.color.black));

        switch (position) {
            case 0:
                activity_camera_sv_image_tv.setTextColor(ContextCompat.getColor(this, R.color.attendance_photo_select));
                activity_camera_jv.setClipVisibile(View.GONE);
                setRightIconShow(false);
                break;
            case 1:
                activity_camera_sv_video_tv.setTextColor(ContextCompat.getColor(this, R.color.attendance_photo_select));
                activity_camera_jv.setClipVisibile(View.GONE);
                setRightIconShow(false);
                if(camera_video_switch!=null){
                    camera_video_switch.setClickable(true);
                }if(camera_video_iv!=null){
                    camera_video_iv.setImageResource(R.drawable.camera_photo);
                }

                break;
            case 2:
                activity_camera_sv_clip_tv.setTextColor(ContextCompat.getColor(this, R.color.attendance_photo_select));
                activity_camera_jv.setClipVisibile(View.VISIBLE);
                setRightIconShow(true);
                break;
        }
    }

    private void initData() {
        tid = getIntent().getStringExtra("tid");
        pid = getIntent().getStringExtra("pid");
        // The same temp folder under external storage receives recorded video and, in
        // captureSuccess, saved photos.
        String path = SDCardUtils.getSDCardPathByEnvironment() + "/iArt/temp";
        activity_camera_jv.setSaveVideoPath(path);
        activity_camera_jv.setMediaQuality(1200 * 1000);
        // The capture results arrive through a listener on the shared CameraInterface instance,
        // not on the view itself.
        CameraInterface.getInstance().setjCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {

                String path = SDCardUtils.getSDCardPathByEnvironment() + "/iArt/temp";
                String file = path + "/image" + System.currentTimeMillis() + ".jpeg";
                // On the crop page (index 2) the bitmap first goes through CVUtil
                // calibrationCropBitmap; other pages save it unchanged. The file name carries the
                // current millis, and the preview opens only if the save succeeded; otherwise the
                // user stays on this screen.
                boolean flag = 2 == activity_camera_vp.getCurrentItem() ? ImageUtils.save(CVUtil.getInstance().calibrationCropBitmap(bitmap), file, Bitmap.CompressFormat.JPEG) : ImageUtils.save(bitmap, file, Bitmap.CompressFormat.JPEG);
                if (flag) {
                    preview("image", file);
                }
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                preview("video", url);
            }
        });
        setFlashRes();

    }

    /**
     * Created once per activity; start() runs it again for each recording. Ticking every second,
     * it shows elapsed time: with 45000 ms left, 15000 ms have passed, so the title reads "00:15".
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
            // At the 60-second limit the recording stops on its own, and the video controls reset
            // as if the stop button had been pressed.
            videoTimer.cancel();
            camera_video_switch.setClickable(true);
            camera_video_iv.setImageResource(R.drawable.camera_photo);
            videoRecordFinish();
        }
    };

    /**
     * Maps each tab label to its pager index; the page change listener then applies colours and
     * mode.
     */
    @OnClick({R.id.activity_camera_sv_image_tv, R.id.activity_camera_sv_video_tv, R.id.activity_camera_sv_clip_tv})
    public void btnSelect(View v) {
        switch (v.getId()) {
            case R.id.activity_camera_sv_image_tv:
                activity_camera_vp.setCurrentItem(0);
                break;
            case R.id.activity_camera_sv_video_tv:
                activity_camera_vp.setCurrentItem(1);
                break;
            case R.id.activity_camera_sv_clip_tv:
                activity_camera_vp.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onLeftIconClick() {
        // With type_flash at OFF (0X23), the increment gives 0X24, which exceeds OFF and wraps to
        // AUTO.
        type_flash++;
        if (type_flash > TYPE_FLASH_OFF) {
            type_flash = TYPE_FLASH_AUTO;
        }
        setFlashRes();
    }

    /**
     * Reachable only on the crop page, since setRightIconShow hides this icon on the other pages.
     */
    @Override
    public void onRightIconClick() {

        startActivity(new Intent(this, CameraHelpActivity.class));

    }

    private void cancle() {
        finish();
    }

    private void takePhoto() {
        // clickTime updates even on ignored taps. Taps at 0 s, 1.5 s and 3 s fire only the first,
        // because each later tap is under 2 s after the one before it.
        if (System.currentTimeMillis() - clickTime > 2000) {
            activity_camera_jv.takePhoto();
        }
        clickTime=System.currentTimeMillis();
    }

    /**
     * Sends the single file path plus the page index, showClip and the ids, so that the preview's
     * back action can reopen this screen on the same page.
     */
    private void preview(String type, String url) {
        ArrayList<String> assets = new ArrayList<>();
        assets.add(url);
        Intent intent = new Intent(this, TaskCameraPreviewActivity.class);
        intent.putExtra("tid", tid);
        intent.putExtra("pid", pid);
        intent.putExtra("type", type);
        intent.putStringArrayListExtra("assets", assets);
        intent.putExtra("showClip", showClip);
        intent.putExtra("cameraType", activity_camera_vp.getCurrentItem());
        intent.putExtra("sidType", getIntent().getStringExtra("sidType"));
        startActivity(intent);
        finish();
    }

    private void switchCamera() {
        activity_camera_jv.switchCamera();
    }


    @Override
    protected void onResume() {
        super.onResume();
        activity_camera_jv.onResume();
    }

    /**
     * Leaving the screen while recording stops it the same way the stop button does.
     */
    @Override
    protected void onPause() {
        super.onPause();
        activity_camera_jv.onPause();
        if (isRecord) {
            isRecord = false;
            camera_video_switch.setClickable(true);
            camera_video_iv.setImageResource(R.drawable.camera_photo);
            videoRecordFinish();
        }
    }

    /**
     * Keeps the left icon and the camera's flash mode in step; any value outside the three
     * constants changes neither.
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
    protected int getContentLayoutId() {
        return R.layout.activity_camera;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so they can't update the title or views after the screen is
        // destroyed.
        if (videoTimer != null) {
            videoTimer.cancel();
        }

    }
}
