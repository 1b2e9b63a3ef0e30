/*
 * Runs one camera behind a SurfaceView and takes photos and videos with it. Preview starts only
 * when both a camera is open and the surface exists: onResume opens the camera and surfaceCreated
 * marks the surface ready, and each then tries startPreview, so whichever comes second starts it.
 * onPause ends any recording as short, which discards it, then releases the camera. A photo is
 * decoded, rotated, and handed with a restarted preview to the CameraInterface listener. A
 * recording hands the unlocked camera to a MediaRecorder, and recordEnd stops it, relocks the
 * camera, and either deletes the file or delivers it with its first frame.
 */
package com.allano.chori.android.activity.association.camera.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allano.chori.android.activity.association.camera.cameralibrary.listener.JCameraListener;

import java.io.File;
import java.io.IOException;

/**
 * Camera preview with photo capture and video recording (android.hardware.Camera and MediaRecorder),
 * a framing overlay for document ("clip") photos and a tip line. Results go to the listener held by
 * CameraInterface, on the main thread.
 */
@SuppressWarnings("deprecation")
public class JCameraView extends FrameLayout implements SurfaceHolder.Callback {
    /**
     * deliver uses this handler to move results from camera callback threads onto the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SurfaceView surfaceView;
    private final View clipFrame;
    private final TextView tip;
    private Camera camera;
    /**
     * The same value is passed to Camera.open, getCameraInfo and CamcorderProfile as the camera
     * index.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private boolean surfaceReady;
    /**
     * resumed gates openCamera: switchCamera while paused releases the camera, and openCamera then
     * returns without reopening it.
     */
    private boolean resumed;
    /**
     * The chosen flash mode is kept here so it is applied again each time a camera opens.
     */
    private String flashMode = Camera.Parameters.FLASH_MODE_AUTO;
    private String saveVideoPath;
    /**
     * The default is 1,200,000 bits per second, that is 1.2 Mbit/s.
     */
    private int mediaQuality = 1200000;
    /**
     * A non-null recorder means a recording is running; recordStart and recordEnd both check this.
     */
    private MediaRecorder mediaRecorder;
    private String videoFile;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        clipFrame = new View(context);
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(4, Color.WHITE);
        clipFrame.setBackground(frame);
        clipFrame.setVisibility(GONE);
        LayoutParams clipParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The margins are raw pixels: 48 at the sides and 160 at the top and bottom.
        clipParams.setMargins(48, 160, 48, 160);
        addView(clipFrame, clipParams);
        tip = new TextView(context);
        tip.setTextColor(Color.WHITE);
        tip.setText("轻触拍照，长按摄像");
        addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setSaveVideoPath(String dir) {
        saveVideoPath = dir;
        new File(dir).mkdirs();
    }

    /** Video bit rate in bits per second. */
    public void setMediaQuality(int bitRate) {
        mediaQuality = bitRate;
    }

    /** "auto", "on" or "off". */
    public void setFlashRes(String mode) {
        // Any value other than "on" or "off", including null, selects auto; while no camera is
        // open, applyParameters does nothing and the mode waits for the next open.
        flashMode = "on".equals(mode) ? Camera.Parameters.FLASH_MODE_ON
                : "off".equals(mode) ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_AUTO;
        applyParameters();
    }

    public void setClipVisibile(int visibility) {
        clipFrame.setVisibility(visibility);
    }

    public void setTipVisible(int visibility) {
        tip.setVisibility(visibility);
    }

    public void onResume() {
        resumed = true;
        openCamera();
    }

    public void onPause() {
        resumed = false;
        // Passing isShort = true makes recordEnd delete an unfinished recording instead of
        // delivering it.
        recordEnd(true, 0);
        releaseCamera();
    }

    public void switchCamera() {
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // On a device with one camera the id falls back to back-facing, so switching back to front
        // then to the count check leaves it at back.
        if (Camera.getNumberOfCameras() < 2) cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        releaseCamera();
        openCamera();
    }

    public void takePhoto() {
        if (camera == null) return;
        // With no open camera the tap is ignored; a photo is only possible while the camera is
        // open.
        camera.takePicture(null, null, (data, cam) -> {
            Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) bitmap = rotate(bitmap);
            final Bitmap photo = bitmap;
            try {
                // Preview stops after takePicture, so it is restarted here before the result is
                // delivered.
                cam.startPreview();
            } catch (RuntimeException ignored) {
                // the preview restarts on the next resume
            }
            deliver(() -> {
                JCameraListener l = CameraInterface.getInstance().getjCameraLisenter();
                // A frame that failed to decode gives a null photo, and then no callback is made.
                if (l != null && photo != null) l.captureSuccess(photo);
            });
        });
    }

    public void recordStart() {
        // Without a camera, or while a recording is already running, a second start is ignored.
        if (camera == null || mediaRecorder != null) return;
        File dir = new File(saveVideoPath == null ? getContext().getCacheDir().getPath() : saveVideoPath);
        dir.mkdirs();
        videoFile = new File(dir, "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        try {
            // The camera must be unlocked before MediaRecorder.setCamera, and the setters below
            // follow the required order: sources, then output format, then encoders.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            CamcorderProfile profile = CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)
                    ? CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P) : null;
            // Only the 480p frame size is taken from the profile; without that profile the
            // recorder keeps its default size.
            if (profile != null) mediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
            mediaRecorder.setVideoEncodingBitRate(mediaQuality);
            // The hint uses the sensor orientation, the same rotation that preview and photos get.
            mediaRecorder.setOrientationHint(orientation());
            mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            mediaRecorder.setOutputFile(videoFile);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // On a failure stopRecorder releases the recorder and relocks the camera, leaving
            // mediaRecorder null so a later start can try again.
            stopRecorder();
        }
    }

    /** Ends a recording: a short one is dropped, else the video and its first frame are delivered. */
    public void recordEnd(boolean isShort, long durationMs) {
        if (mediaRecorder == null) return;
        boolean stopped = stopRecorder();
        final String file = videoFile;
        // A short recording, or one whose stop failed, for example right after start with no data
        // yet, is deleted and no callback is made.
        if (isShort || !stopped) {
            new File(file).delete();
            return;
        }
        Bitmap firstFrame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file);
            // If frame extraction fails, the frame stays null and the video is still delivered
            // with a null first frame.
            firstFrame = retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
                // nothing held
            }
        }
        final Bitmap frame = firstFrame;
        deliver(() -> {
            JCameraListener l = CameraInterface.getInstance().getjCameraLisenter();
            if (l != null) l.recordSuccess(file, frame);
        });
    }

    /**
     * Stops, releases and clears the recorder, then relocks the camera for preview and photos; it
     * returns whether stop() succeeded.
     */
    private boolean stopRecorder() {
        boolean ok = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        // release runs even when stop threw, so the recorder never stays allocated.
        mediaRecorder.release();
        mediaRecorder = null;
        if (camera != null) {
            try {
                camera.lock();
            } catch (RuntimeException ignored) {
                // the camera is reopened on the next resume
            }
        }
        return ok;
    }

    private void deliver(Runnable r) {
        // Results already on the main thread run at once; others are posted, so listeners are
        // always called on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else main.post(r);
    }

    private void openCamera() {
        if (camera != null || !resumed) return;
        try {
            // If opening fails, camera stays null and the later calls that check it do nothing.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }
        // Flash is applied before preview starts, so a reopened camera keeps the chosen mode.
        applyParameters();
        startPreview();
    }

    private void startPreview() {
        // Without a ready surface, preview waits for surfaceCreated to call this again.
        if (camera == null || !surfaceReady) return;
        try {
            camera.setDisplayOrientation(orientation());
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void applyParameters() {
        if (camera == null) return;
        try {
            Camera.Parameters p = camera.getParameters();
            // The mode is set only if this camera lists it; a camera without flash keeps its
            // parameters unchanged.
            if (p.getSupportedFlashModes() != null && p.getSupportedFlashModes().contains(flashMode)) {
                p.setFlashMode(flashMode);
                camera.setParameters(p);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (camera == null) return;
        // Preview is stopped before release, and the field is cleared so openCamera can open
        // again.
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private int orientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // This is the sensor's mounting angle in degrees, one of 0, 90, 180 or 270.
        return info.orientation;
    }

    private Bitmap rotate(Bitmap bitmap) {
        Matrix m = new Matrix();
        m.postRotate(orientation());
        // Front-camera photos are mirrored horizontally after the rotation, so with a sensor angle
        // of 270 the photo is turned 270° and then flipped.
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) m.postScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // The camera may already be open from onResume; this starts preview in that case.
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // Only preview stops here and the camera stays open; the next surfaceCreated restarts
        // preview on it.
        if (camera != null) camera.stopPreview();
    }
}
