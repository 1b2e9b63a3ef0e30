/*
 * Drives the camera, preview, send and media picker screens under Robolectric, with JpegCamera
 * installed as a camera shadow, and checks what each screen passes on, posts or refuses. Screens
 * are chained by follow, which builds the next activity the current one started from that same
 * intent. Every controller built is kept in screens so that tearDown can pause, stop and destroy
 * it. The picker tests first fill MediaStoreFake's static image or video lists; picker then
 * registers that provider under the media authority and waits for the grid to load. Because those
 * lists and waitForListener are static, each test clears the lists it uses, and tearDown sets
 * waitForListener back to true.
 */
package com.allano.chori.android.mediapicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.GridView;

import com.allano.chori.android.JpegCamera;
import com.allano.chori.android.MediaStoreFake;
import com.allano.chori.android.R;
import com.allano.chori.android.StandIn;
import com.allano.chori.android.activity.association.camera.CameraActivity;
import com.allano.chori.android.activity.association.camera.CameraPreviewActivity;
import com.allano.chori.android.activity.association.detail.SendContentActivity;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegCamera.class)
public class CaptureAndPickerTest {
    /**
     * Every controller a test builds, whether directly or through follow, is added here so that
     * tearDown can take down each one in the order it was built.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Every test starts signed in. The camera and storage permissions are granted to the
        // application up front, so the screens' permission checks see them as granted.
        StandIn.login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        // picker sets this static flag to false, so it is set back to true after each test;
        // otherwise the next test would start with the value a picker test left behind.
        MediaStoreFake.waitForListener = true;
    }

    private Activity follow(Activity from) throws Exception {
        // Idling the main looper first lets any startActivity still queued there run before the
        // list of started activities is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from.getApplication()).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, next).setup();
        screens.add(c);
        return c.get();
    }

    @Test
    public void clipPhotoIsPreviewedRotatedAndPostedWithItsUrl() throws Exception {
        // One camera is registered with the camera shadow and external storage is reported as
        // mounted before the screen is built, so the screen sees both when it sets up.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, new Intent().putExtra("cameraType", 2)).setup();
        screens.add(camera);
        camera.get().findViewById(R.id.camera_clip_iv).performClick();
        CameraPreviewActivity preview = (CameraPreviewActivity) follow(camera.get());
        // The first asset handed to the preview is kept so the test can show later that the send
        // screen receives a different, rotated file.
        String taken = preview.getIntent().getStringArrayListExtra("assets").get(0);
        preview.findViewById(R.id.activity_camera_preview_rotate_iv).performClick();
        // Idling after the rotate click lets the work that the click posted to the main looper
        // finish before the finish button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        preview.findViewById(R.id.activity_camera_preview_finish_tv).performClick();
        SendContentActivity send = (SendContentActivity) follow(preview);
        String rotated = send.getIntent().getStringArrayListExtra("assets").get(0);
        assertNotEquals(taken, rotated);
        byte[] jpeg = Files.readAllBytes(new File(rotated).toPath());
        Bitmap turned = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The check is made on the pixels stored on disk, not only on the changed path: the
        // rotated file must decode to a bitmap 30 wide and 40 high.
        assertEquals(30, turned.getWidth());
        assertEquals(40, turned.getHeight());
        // Counting associationPosts on the server before sending makes the check "exactly one more
        // post", whatever posts were already there.
        int before = StandIn.server().posted("associationPosts").size();
        send.onRightTextClick();
        // The test waits for the send screen to start finishing, rather than sleeping for a fixed
        // time, before it reads the server's posts.
        StandIn.waitFor(send::isFinishing);
        JsonArray posts = StandIn.server().posted("associationPosts");
        assertEquals(before + 1, posts.size());
        // The newest post is taken as the one just sent, and its first asset must carry a url that
        // contains /files/.
        assertTrue(posts.get(posts.size() - 1).getAsJsonObject().getAsJsonArray("assets").get(0).getAsJsonObject()
                .get("url").getAsString().contains("/files/"));
    }

    /**
     * Opens a MediaPickerActivity as if from CreateAlbumActivity, with the given media type and
     * surplus. MediaStoreFake is first registered under the media authority, so the picker's
     * MediaStore queries reach it.
     */
    private MediaPickerActivity picker(String mediaType, int surplus) throws Exception {
        MediaStoreFake.waitForListener = false;
        Robolectric.setupContentProvider(MediaStoreFake.class, "media");
        Intent intent = new Intent().putExtra("mediaType", mediaType).putExtra("from", "CreateAlbumActivity").putExtra("surplus", surplus);
        ActivityController<MediaPickerActivity> c = Robolectric.buildActivity(MediaPickerActivity.class, intent).setup();
        screens.add(c);
        GridView grid = c.get().findViewById(R.id.recycler_media_picker);
        // The tests click items starting at position 1, so a count above one means at least one
        // media entry has loaded. The wait ends on that condition, not after a fixed delay.
        StandIn.waitFor(() -> grid.getAdapter().getCount() > 1);
        return c.get();
    }

    @Test
    public void pickerStopsAtTheSurplusAndReturnsThePickedPhotos() throws Exception {
        MediaStoreFake.IMAGES.clear();
        // Three photos against a surplus of 2: the click at position 3 is refused with the
        // over-limit toast, and the first two stay picked.
        for (int i = 0; i < 3; i++) MediaStoreFake.IMAGES.add(File.createTempFile("photo" + i, ".jpg"));
        MediaPickerActivity picker = picker(MediaPickerActivity.TYPE_OF_PHOTO, 2);
        GridView grid = picker.findViewById(R.id.recycler_media_picker);
        for (int position = 1; position <= 3; position++) grid.performItemClick(null, position, position);
        assertEquals("选择的图片超过可上传数量", StandIn.toast());
        picker.findViewById(R.id.btn_submit_media).performClick();
        // Submitting returns result code 204 with two paths under photoPath. The first path is the
        // first image, in the order the store lists them.
        assertEquals(204, shadowOf(picker).getResultCode());
        ArrayList<String> paths = shadowOf(picker).getResultIntent().getStringArrayListExtra("photoPath");
        assertEquals(2, paths.size());
        assertEquals(MediaStoreFake.IMAGES.get(0).getPath(), paths.get(0));
    }

    @Test
    public void aVideoOverFiveMinutesIsRefused() throws Exception {
        MediaStoreFake.VIDEOS.clear();
        MediaStoreFake.VIDEO_MS.clear();
        MediaStoreFake.VIDEOS.add(File.createTempFile("long", ".mp4"));
        // 6 * 60 * 1000 is 360000 ms, which is six minutes and above the five-minute limit the
        // toast names. Clicking this video therefore picks nothing, and submit stays disabled.
        MediaStoreFake.VIDEO_MS.add(6 * 60 * 1000L);
        MediaPickerActivity picker = picker(MediaPickerActivity.TYPE_OF_VIDEO, 0);
        ((GridView) picker.findViewById(R.id.recycler_media_picker)).performItemClick(null, 1, 1);
        assertEquals("请选择5分钟以内的视频", StandIn.toast());
        assertTrue(!picker.findViewById(R.id.btn_submit_media).isEnabled());
    }

    @Test
    public void theVideoPageHasNoClipHelpAndSwipingAwayMidRecordingFreesTheCameraSwitch() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, new Intent().putExtra("cameraType", 2)).setup();
        screens.add(camera);
        androidx.viewpager.widget.ViewPager pages = camera.get().findViewById(R.id.activity_camera_vp);
        // The right icon shows on the first page and must be hidden once the pager moves to page
        // 1.
        assertEquals(android.view.View.VISIBLE, camera.get().getRightIcon().getVisibility());
        // the video page has no clip help
        pages.setCurrentItem(1);
        assertNotEquals(android.view.View.VISIBLE, camera.get().getRightIcon().getVisibility());
        android.view.View root = camera.get().getWindow().getDecorView();
        // The window is measured and laid out at a fixed 720 by 1280 before the record button is
        // clicked.
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        android.view.View cameraSwitch = camera.get().findViewById(R.id.camera_video_switch);
        // Starting to record makes the camera switch unclickable. Moving the pager back to page 0
        // in the middle of recording must make it clickable again.
        camera.get().findViewById(R.id.camera_video_iv).performClick();
        assertTrue(!cameraSwitch.isClickable());
        pages.setCurrentItem(0);
        assertTrue(cameraSwitch.isClickable());
    }

    @Test
    public void aPhotoFileThatCannotBeMadeLeavesThePickerOpen() throws Exception {
        MediaStoreFake.IMAGES.clear();
        MediaStoreFake.IMAGES.add(File.createTempFile("photo", ".jpg"));
        MediaPickerActivity picker = picker(MediaPickerActivity.TYPE_OF_PHOTO, 0);
        File pictures = picker.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        // The pictures directory is replaced by a plain file of the same name, so no photo file
        // can be created inside it.
        assertTrue(pictures.delete() && pictures.createNewFile());
        // The permission result is delivered by calling the handler directly with CAMERA granted.
        // Because the photo file cannot be made, no activity may start and the picker must stay
        // open.
        picker.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertEquals(null, shadowOf(picker).getNextStartedActivity());
        assertTrue(!picker.isFinishing());
    }
}
