/*
 * Tests how NewH5Activity answers a page file input opened through its WebChromeClient: a camera
 * photo, album pictures up to a maximum, voice clips, and an audio route with a size limit.
 * fileInput plays the page side and records into answered and answer whatever its ValueCallback
 * receives. startNext follows each started activity by building it from its intent, and the main
 * looper is idled so queued work reaches the callback before the assertions. WorkPushAssetsEvent
 * from the voice screen travels on EventBus and is observed through the Delivered subscriber.
 */
package com.allano.chori.android.activity.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.allano.chori.android.JpegCamera;
import com.allano.chori.android.MediaStoreFake;
import com.allano.chori.android.R;
import com.allano.chori.android.RecordingWebView;
import com.allano.chori.android.StandIn;
import com.allano.chori.android.event.WorkPushAssetsEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingWebView.class, JpegCamera.class})
public class FileInputsTest {
    private org.robolectric.android.controller.ActivityController<NewH5Activity> controller;
    private NewH5Activity shell;
    // A null value with answered true means the input was answered with no files. answered staying
    // false means the callback never ran.
    private final AtomicReference<Uri[]> answer = new AtomicReference<>();
    private boolean answered;

    @Before
    public void setUp() throws Exception {
        StandIn.login();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(NewH5Activity.class).setup();
        shell = controller.get();
    }

    @org.junit.After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Plays the page: a file input asking for the accepted types, from a page at the given URL. */
    private void fileInput(String pageUrl, String... accept) {
        // inner unwraps the recording view to the WebView whose chrome client the activity set.
        android.webkit.WebView web = RecordingWebView.inner(shell.findViewById(R.id.wv_make_work));
        // Only the audio route test loads a URL, and it uses the URL to carry its filechooser
        // options.
        if (pageUrl != null) web.loadUrl(pageUrl);
        WebChromeClient client = shadowOf(web).getWebChromeClient();
        client.onShowFileChooser(web, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answered = true;
                answer.set(value);
            }
        }, new WebChromeClient.FileChooserParams() {
            // A MODE_OPEN input with capture off, whose createIntent returns null. Only the accept
            // types vary between tests.
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return accept; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
    }

    private Activity startNext(Activity from) {
        // Idles the main looper first so a start posted there is recorded. It then builds and sets
        // up the activity named in the intent's component, and fails the test if nothing was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void photoFromTheCameraReachesThePendingInputAsAFileUri() {
        // Registers camera 0 so the camera screen has camera info to read.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        fileInput(null, "image/*");
        // The image input opens a popup sheet, and digBtn on that sheet leads to the camera
        // screen.
        PopupWindow sheet = shadowOf(shell.getApplication()).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.digBtn).performClick();
        Activity camera = startNext(shell);
        camera.findViewById(R.id.camera_image_iv).performClick();
        Activity preview = startNext(camera);
        preview.findViewById(R.id.activity_camera_preview_finish_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(answer.get());
        // The pending input must receive a file Uri that points to a non-empty file.
        assertEquals("file", answer.get()[0].getScheme());
        assertTrue(new File(answer.get()[0].getPath()).length() > 0);
    }

    @Test
    public void albumDeliversThePickedPicturesUpToMax() throws Exception {
        MediaStoreFake.IMAGES.clear();
        for (int i = 0; i < 3; i++) {
            File f = File.createTempFile("pic" + i, ".jpg");
            MediaStoreFake.IMAGES.add(f);
        }
        Robolectric.setupContentProvider(MediaStoreFake.class, "media");
        fileInput(null, "image/*");
        // The album is started by hand with type image and max 2, not through the shell.
        Intent pick = new Intent(shell, WorkSelectPictureActivity.class).putExtra("type", "image").putExtra("max", 2);
        org.robolectric.android.controller.ActivityController<WorkSelectPictureActivity> albumScreen =
                Robolectric.buildActivity(WorkSelectPictureActivity.class, pick).setup();
        WorkSelectPictureActivity album = albumScreen.get();
        RecyclerView rv = album.findViewById(R.id.activity_select_picture_rv);
        StandIn.waitFor(() -> rv.getAdapter() != null);
        StandIn.tapPicture(rv, 0);
        StandIn.tapPicture(rv, 1);
        StandIn.tapPicture(rv, 2);
        // The third tap is over the limit of 2 and brings this toast.
        assertEquals("最多只能选择2照片", StandIn.toast());
        album.findViewById(R.id.activity_select_picture_bottom_finish_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the two accepted pictures reach the pending input.
        assertEquals(2, answer.get().length);
        albumScreen.pause().stop().destroy();
    }

    // The class and its @Subscribe method are public so EventBus can register them. The subscriber
    // keeps only the latest event.
    public static class Delivered {
        final AtomicReference<WorkPushAssetsEvent> event = new AtomicReference<>();

        @org.greenrobot.eventbus.Subscribe
        public void on(WorkPushAssetsEvent e) {
            event.set(e);
        }
    }

    @Test
    public void pageVoiceClipUnderOneSecondIsRefusedALongerOneUploadedForThePagePicturesAreNot() throws Exception {
        // pictures picked with no file input pending are not sent to the page as a clip
        RecordingWebView.SCRIPTS.clear();
        MediaStoreFake.IMAGES.clear();
        File pic = File.createTempFile("pic", ".jpg");
        java.nio.file.Files.write(pic.toPath(), new byte[]{1, 2, 3});
        MediaStoreFake.IMAGES.add(pic);
        Robolectric.setupContentProvider(MediaStoreFake.class, "media");
        // The 7 is passed through as given.
        shell.selectPictures(7);
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.android.controller.ActivityController<WorkSelectPictureActivity> album =
                Robolectric.buildActivity(WorkSelectPictureActivity.class, shadowOf(shell.getApplication()).getNextStartedActivity()).setup();
        RecyclerView rv = album.get().findViewById(R.id.activity_select_picture_rv);
        StandIn.waitFor(() -> rv.getAdapter() != null);
        StandIn.tapPicture(rv, 0);
        // Failures is registered only around the finish click, and the list it collects must stay
        // empty.
        StandIn.Failures failures = new StandIn.Failures();
        EventBus.getDefault().register(failures);
        album.get().findViewById(R.id.activity_select_picture_bottom_finish_tv).performClick();
        EventBus.getDefault().unregister(failures);
        assertEquals(Arrays.asList(), failures.thrown);
        album.pause().stop().destroy();

        // Every media source reports a 2000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Delivered listener = new Delivered();
        AtomicReference<WorkPushAssetsEvent> delivered = listener.event;
        EventBus.getDefault().register(listener);
        shell.uploadAudio();
        WorkIssueVoiceActivity voice = (WorkIssueVoiceActivity) startNext(shell);
        // A 500 ms clip is under one second, so OK shows the toast and posts no event.
        StandIn.recordClip(voice, 500);
        voice.findViewById(R.id.activity_issue_voice_ok_iv).performClick();
        assertEquals("请录音时长大于1秒！", StandIn.toast());
        assertNull(delivered.get());

        // The second attempt follows the return button and an idle.
        voice.findViewById(R.id.activity_issue_voice_return_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.recordClip(voice, 1500);
        voice.findViewById(R.id.activity_issue_voice_ok_iv).performClick();
        assertEquals("audio", delivered.get().getType());
        // The clip file must hold at least 44 bytes, the size of a WAV header.
        assertTrue(new File(delivered.get().getPath().get(0)).length() >= 44);
        // no file input is pending: the clip is uploaded and its address given to the page
        String files = StandIn.server().baseUrl() + "/files/";
        StandIn.waitFor(() -> RecordingWebView.sent("getAudio('" + files));
        // No picture address ending in .jpg is sent, so the earlier picture pick did not reach the
        // page.
        assertFalse(RecordingWebView.sent(".jpg')"));
        EventBus.getDefault().unregister(listener);
    }

    @Test
    public void audioRouteOpensTheVoiceScreenAndAnOverLimitFileIsRefused() throws Exception {
        // The filechooser value in the URL fragment asks for audio with a fileMaxBytes of 1000,
        // and the activity responds by starting WorkIssueVoiceActivity.
        fileInput("http://127.0.0.1/h5-students/index.html#/x?filechooser="
                + Uri.encode("{\"type\":\"audio\",\"spaceUploadLimits\":{\"fileMaxBytes\":1000}}"), ".mp3");
        Intent next = shadowOf(shell.getApplication()).getNextStartedActivity();
        assertEquals(WorkIssueVoiceActivity.class.getName(), next.getComponent().getClassName());
        File big = File.createTempFile("big", ".wav");
        // Creates a 2000-byte file, twice the limit.
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            raf.setLength(2000);
        }
        // Posting the event directly skips recording, and the over-limit file makes the input
        // answer with null.
        EventBus.getDefault().post(new WorkPushAssetsEvent(Arrays.asList(big.getPath()), "audio"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answered);
        assertNull(answer.get());
        big.delete();
    }
}
