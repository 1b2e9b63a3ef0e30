/*
 * Builds a swipeable camera screen whose pages come from the intent and share one JCameraView.
 * pages maps pager positions to the kinds PHOTO, VIDEO and CLIP, and current() reads it. select()
 * runs on each page change: it stops any recording, recolours the three tab labels and shows the
 * clip frame only on the clip page. The shutters call into the camera view, and the listener set
 * on CameraInterface receives the photo or video and hands its path to preview, which opens the
 * preview screen and closes this one. Recording state lives in recording, recordMs and videoTimer,
 * and stopRecording is the one path that ends a recording.
 */
package com.allano.chori.android.activity.skillexam;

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

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.R;
import com.allano.chori.android.activity.association.camera.cameralibrary.CameraInterface;
import com.allano.chori.android.activity.association.camera.cameralibrary.JCameraView;
import com.allano.chori.android.activity.association.camera.cameralibrary.listener.JCameraListener;
import com.allano.chori.android.utils.MyToastUtil;
import com.blankj.utilcode.util.ImageUtils;

import org.cvutil.CVUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 技能考核拍摄：photo, video (up to 60 s) and document ("clip") pages, as the extras cameraType,
 * showPhoto and showClip ask; a capture goes to SkillCameraPreviewActivity with these extras.
 */
public class SkillCameraActivity extends BaseActivity {
    /**
     * The kinds double as row indices into the id table in page() and as values of the cameraType
     * extra. VIDEO is always present; PHOTO and CLIP are optional.
     */
    private static final int PHOTO = 0, VIDEO = 1, CLIP = 2;

    public JCameraView activity_camera_jv;
    public ProgressBar activity_camera_pb;
    public RelativeLayout activity_camera_sv_ll;
    public TextView activity_camera_sv_image_tv;
    public TextView activity_camera_sv_video_tv;
    public TextView activity_camera_sv_clip_tv;
    public ViewPager activity_camera_vp;

    /**
     * Maps pager position to kind, filled once in PHOTO, VIDEO, CLIP order. With showPhoto false
     * and showClip true it is [VIDEO, CLIP], so position 0 is VIDEO.
     */
    private final List<Integer> pages = new ArrayList<>();
    /**
     * True from the video shutter's start tap until stopRecording; it stops a recording from being
     * ended twice.
     */
    private boolean recording;
    /**
     * Elapsed recording time in ms, changed only by the timer, so it trails the real time by up to
     * one tick.
     */
    private long recordMs;
    private ImageView videoButton;
    /**
     * Runs up to the 60 s limit with 1 s ticks; the progress bar's max is also 60000, so recordMs
     * maps straight onto it.
     */
    private final CountDownTimer videoTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long left) {
            // left counts down, so near 20 s left is about 40000 and recordMs becomes 20000, a
            // third of the bar.
            recordMs = 60000 - left;
            activity_camera_pb.setProgress((int) recordMs);
        }

        @Override
        public void onFinish() {
            // At the limit the time is set to the full 60000 before stopping, since the last tick
            // may have reported less.
            recordMs = 60000;
            stopRecording();
        }
    };

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_camera;
    }

    @Override
    public void initBindView(Bundle savedInstanceState) {
        setTitle("");
        hideRightIcon();
        activity_camera_pb.setMax(60000);
        // Both extras default to true, so with neither given all three pages show. VIDEO is added
        // without any condition.
        if (getIntent().getBooleanExtra("showPhoto", true)) pages.add(PHOTO);
        pages.add(VIDEO);
        if (getIntent().getBooleanExtra("showClip", true)) pages.add(CLIP);
        activity_camera_sv_image_tv.setVisibility(pages.contains(PHOTO) ? View.VISIBLE : View.GONE);
        activity_camera_sv_clip_tv.setVisibility(pages.contains(CLIP) ? View.VISIBLE : View.GONE);
        activity_camera_jv.setSaveVideoPath(getExternalCacheDir() + "/skill");
        activity_camera_jv.setMediaQuality(1200000);
        // The listener is registered on the shared CameraInterface instance, not on this
        // activity's view.
        CameraInterface.getInstance().setjCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                String path = getExternalCacheDir() + "/skill/image" + System.currentTimeMillis() + ".jpeg";
                // On the clip page the frame goes through calibrationCropBitmap before saving;
                // other pages save it as taken.
                Bitmap photo = current() == CLIP ? CVUtil.getInstance().calibrationCropBitmap(bitmap) : bitmap;
                // If saving fails nothing follows: no preview, no message, and the screen stays
                // open.
                if (ImageUtils.save(photo, path, Bitmap.CompressFormat.JPEG)) preview("image", path);
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                // Videos go to preview as the path the camera view reports, with no further work
                // here.
                preview("video", url);
            }
        });
        activity_camera_vp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The adapter builds a fresh page per position from pages and removes it in
                // destroyItem. Building the video page again also re-points videoButton.
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = page(pages.get(position), container);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        activity_camera_vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select();
            }
        });
        // indexOf gives -1 when the requested kind is hidden (e.g. cameraType PHOTO with showPhoto
        // false), and Math.max turns that into page 0.
        activity_camera_vp.setCurrentItem(Math.max(0, pages.indexOf(getIntent().getIntExtra("cameraType", PHOTO))));
        // setCurrentItem does not report a page that is already current, so the first page is
        // styled explicitly.
        select();
    }

    private int current() {
        return pages.get(activity_camera_vp.getCurrentItem());
    }

    /**
     * Inflates one page and wires its shutter, its cancel text (which finishes the screen) and its
     * camera switch from the kind's row of the id table.
     */
    private View page(int kind, ViewGroup container) {
        // layout, shutter, cancel text, camera switch of the photo, video and clip pages
        int[][] views = {
                {R.layout.camera_image_layout, R.id.camera_image_iv, R.id.camera_image_tv, R.id.camera_image_switch},
                {R.layout.camera_video_layout, R.id.camera_video_iv, R.id.camera_video_tv, R.id.camera_video_switch},
                {R.layout.camera_clip_layout, R.id.camera_clip_iv, R.id.camera_clip_tv, R.id.camera_clip_switch}};
        // Rows 0, 1 and 2 match PHOTO, VIDEO and CLIP, so kind must be one of those constants.
        View page = LayoutInflater.from(this).inflate(views[kind][0], container, false);
        ImageView shutter = page.findViewById(views[kind][1]);
        page.findViewById(views[kind][2]).setOnClickListener(v -> finish());
        page.findViewById(views[kind][3]).setOnClickListener(v -> activity_camera_jv.switchCamera());
        if (kind == VIDEO) {
            // Remembered so stopRecording can reset the icon when a recording ends from the timer,
            // a page change or onPause, not from a tap.
            videoButton = shutter;
            shutter.setOnClickListener(v -> {
                if (recording) {
                    stopRecording();
                } else {
                    recording = true;
                    // Reset before the timer starts, so a stop before any tick reports zero and
                    // counts as too short.
                    recordMs = 0;
                    shutter.setImageResource(R.drawable.space_h5_record_stop);
                    activity_camera_jv.recordStart();
                    videoTimer.start();
                }
            });
        } else {
            // Photo and clip pages share the same photo shutter; they differ only in the crop
            // applied in captureSuccess.
            shutter.setOnClickListener(v -> activity_camera_jv.takePhoto());
        }
        return page;
    }

    private void stopRecording() {
        // Does nothing when no recording is running, so the calls from select and onPause have no
        // effect then.
        if (!recording) return;
        recording = false;
        videoTimer.cancel();
        if (videoButton != null) videoButton.setImageResource(R.drawable.space_h5_video_record_idle);
        // Below 1.5 s counts as too short. For example, stopping at recordMs 1000 clears the bar,
        // shows a toast and passes true with the length to recordEnd.
        boolean tooShort = recordMs < 1500;
        if (tooShort) {
            activity_camera_pb.setProgress(0);
            MyToastUtil.showToast(getString(R.string.recording_time_too_short));
        }
        activity_camera_jv.recordEnd(tooShort, recordMs);
    }

    private void select() {
        // Any page change ends a running recording, including a swipe away from the video page.
        stopRecording();
        int kind = current();
        activity_camera_sv_image_tv.setTextColor(ContextCompat.getColor(this, kind == PHOTO ? R.color.attendance_photo_select : R.color.h5_space_text_secondary));
        activity_camera_sv_video_tv.setTextColor(ContextCompat.getColor(this, kind == VIDEO ? R.color.attendance_photo_select : R.color.h5_space_text_secondary));
        activity_camera_sv_clip_tv.setTextColor(ContextCompat.getColor(this, kind == CLIP ? R.color.attendance_photo_select : R.color.h5_space_text_secondary));
        // The camera view's crop frame shows on the clip page only.
        activity_camera_jv.setClipVisibile(kind == CLIP ? View.VISIBLE : View.GONE);
    }

    /**
     * Handles taps on the tab labels: any id other than the video or clip label maps to PHOTO, and
     * a hidden kind leaves the pager where it is.
     */
    public void btnSelect(View v) {
        int kind = v.getId() == R.id.activity_camera_sv_video_tv ? VIDEO : v.getId() == R.id.activity_camera_sv_clip_tv ? CLIP : PHOTO;
        if (pages.contains(kind)) activity_camera_vp.setCurrentItem(pages.indexOf(kind));
    }

    /**
     * Passes tId through and forwards cameraType, showClip and showPhoto under the same keys this
     * screen reads, along with the captured path.
     */
    private void preview(String type, String path) {
        ArrayList<String> assets = new ArrayList<>();
        assets.add(path);
        Intent intent = new Intent(this, SkillCameraPreviewActivity.class);
        intent.putExtra("tId", getIntent().getStringExtra("tId"));
        intent.putExtra("type", type);
        intent.putExtra("clip", current() == CLIP);
        intent.putStringArrayListExtra("assets", assets);
        intent.putExtra("cameraType", current());
        intent.putExtra("showClip", pages.contains(CLIP));
        intent.putExtra("showPhoto", pages.contains(PHOTO));
        startActivity(intent);
        // This screen closes as soon as the preview starts.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activity_camera_jv.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends a recording before the camera view pauses, so leaving mid-recording goes through
        // the same too-short check and recordEnd.
        stopRecording();
        activity_camera_jv.onPause();
    }
}
