/*
 * Exercises NewH5Activity, the WebView shell, under Robolectric with the RecordingWebView shadow,
 * which records the scripts evaluated into the page so that RecordingWebView.sent can look for a
 * fragment. setUp seeds the server's version record as code 1 / 1.0.0, clears preferences, logs in
 * and empties the recorded scripts. start() builds a shell, finishes its page, advances three
 * seconds and waits until the updateData preference is non-empty. Every shell built is kept in
 * screens for tearDown. The tests cover launch-time syncing, push delivery, the version prompt,
 * URL and camera gating, runtime permissions, image saving, the login dialog and the questionnaire
 * page.
 */
package com.allano.chori.android.activity.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allano.chori.android.Constants;
import com.allano.chori.android.R;
import com.allano.chori.android.RecordingWebView;
import com.allano.chori.android.StandIn;
import com.blankj.utilcode.util.SPUtils;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class NewH5ActivityTest {
    /**
     * Controllers in build order. screens.get(0) is a test's first shell, and tearDown destroys
     * whatever is still listed.
     */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> screens = new java.util.ArrayList<>();
    private NewH5Activity activity;
    private WebView web;

    @org.junit.After
    public void tearDown() {
        for (org.robolectric.android.controller.ActivityController<?> c : screens) c.pause().stop().destroy();
    }

    @Before
    public void setUp() throws Exception {
        // Code 1 / 1.0.0 is the version that versionCheckOnTheSameVersionToasts expects to be
        // reported as current, and versionCheckOffersANewerVersion raises it to 2 / 1.1.0 before
        // start().
        StandIn.server().seed.getAsJsonObject("version").addProperty("code", "1");
        StandIn.server().seed.getAsJsonObject("version").addProperty("version", "1.0.0");
        // Clearing preferences first drops any updateData an earlier test wrote, which start()
        // waits on.
        SPUtils.getInstance().clear();
        StandIn.login();
        // SCRIPTS is static, so it is emptied per test; otherwise scripts from an earlier test
        // could satisfy sent().
        RecordingWebView.SCRIPTS.clear();
    }

    private void start(Intent intent) throws Exception {
        org.robolectric.android.controller.ActivityController<NewH5Activity> c = Robolectric.buildActivity(NewH5Activity.class, intent).setup();
        screens.add(c);
        activity = c.get();
        web = activity.findViewById(R.id.wv_make_work);
        // Marks the page as finished so that the shell's page-finished handling runs before any
        // assertion.
        RecordingWebView.finishPage(web);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // getString yields "" for a missing key, so the length check also covers the key not being
        // there yet.
        StandIn.waitFor(() -> SPUtils.getInstance().getString("updateData").length() > 0);
    }

    @Test
    public void startLoadsTheAppAndSyncsThePageWithTheLaunchPush() throws Exception {
        // The launch intent carries a notification's title, content and extra, and the page must
        // receive a pushNotification script containing the title 新作业.
        Intent intent = new Intent().putExtra("title", "新作业").putExtra("content", "请完成练习").putExtra("extra", "{}");
        start(intent);
        assertEquals(Constants.WEB_URL, web.getUrl());
        // Each fragment must occur in some recorded script. The fragment is also the assertion
        // message, so a failure names the missing sync.
        for (String sync : new String[]{"syncPlatform('android')", "setStatusBarHeight", "syncSupportNativeRecord('1')",
                "syncVersionName", "syncDeviceInfo", "syncGeckoDecision"}) {
            assertTrue(sync, RecordingWebView.sent(sync));
        }
        assertTrue(RecordingWebView.sent("pushNotification"));
        assertTrue(RecordingWebView.sent("新作业"));
    }

    @Test
    public void pushTappedInFrontOrFromTheBackgroundReachesThePage() throws Exception {
        start(new Intent());
        // A local broadcast with MESSAGE_RECEIVED_ACTION reaches the running shell, and its
        // content shows up in a script once the looper idles.
        Intent push = new Intent(NewH5Activity.MESSAGE_RECEIVED_ACTION).putExtra("title", "通知").putExtra("content", "明天停课").putExtra("extra", "{}");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(push);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(RecordingWebView.sent("明天停课"));

        // The second half pauses the shell and lets the Umeng click handler launch the app for a
        // tapped notification. It then feeds the started intent back through newIntent and resumes
        // the shell, as a tap from the background does.
        screens.get(0).pause();
        com.allano.chori.android.IArtApplication.init(activity.getApplication());
        com.umeng.message.entity.UMessage msg = new com.umeng.message.entity.UMessage(new org.json.JSONObject());
        msg.title = "作业";
        msg.text = "作业已批改";
        msg.extra = new java.util.HashMap<>();
        com.umeng.message.PushAgent.getInstance(activity).getNotificationClickHandler().launchApp(activity.getApplication(), msg);
        screens.get(0).newIntent(shadowOf(activity.getApplication()).getNextStartedActivity()).resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(RecordingWebView.sent("作业已批改"));
    }

    @Test
    public void versionCheckOnTheSameVersionToasts() throws Exception {
        start(new Intent());
        // With server and app on the same version, the check ends in the toast and no popup window
        // is created.
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void versionCheckOffersANewerVersion() throws Exception {
        StandIn.server().seed.getAsJsonObject("version").addProperty("code", "2");
        StandIn.server().seed.getAsJsonObject("version").addProperty("version", "1.1.0");
        start(new Intent());
        StandIn.waitFor(() -> shadowOf(activity.getApplication()).getLatestPopupWindow() != null);
        android.widget.PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("V1.1.0", ((android.widget.TextView) popup.getContentView().findViewById(R.id.update_app_code_tv)).getText().toString());
        // The launch-time popup is dismissed so that the one aboutUpdate raises can be told apart
        // by isShowing.
        popup.dismiss();
        // Joining the thread before the assertion guarantees that aboutUpdate has returned, so a
        // popup that is not showing proves the work was deferred rather than still running.
        Thread bridge = new Thread(activity::aboutUpdate);
        bridge.start();
        bridge.join();
        // the bridge's thread hands the check to the UI thread
        assertFalse(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Accepting the update and then the confirm dialog's positive button must start an
        // activity whose data is the server's /files/app.apk URL.
        popup.getContentView().findViewById(R.id.update_app_yes_tv).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(StandIn.server().baseUrl() + "/files/app.apk", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** Plays a page asking for the camera and microphone; returns "granted" or "denied". */
    private String askForCamera(android.webkit.WebView inner, String origin) {
        // The fake request records the shell's decision in answer. An empty return means neither
        // grant nor deny ran before onPermissionRequest returned.
        StringBuilder answer = new StringBuilder();
        shadowOf(inner).getWebChromeClient().onPermissionRequest(new android.webkit.PermissionRequest() {
            public android.net.Uri getOrigin() { return android.net.Uri.parse(origin); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
            public void grant(String[] resources) { answer.append("granted"); }
            public void deny() { answer.append("denied"); }
        });
        return answer.toString();
    }

    @Test
    public void onlyTheAppsOwnPagesLoadInTheShellAndGetTheCameraOrMicrophone() throws Exception {
        start(new Intent());
        // RecordingWebView.inner returns the platform WebView beneath the Tencent one, and its
        // shadow holds the clients the shell installed.
        android.webkit.WebView inner = RecordingWebView.inner(web);
        android.webkit.WebViewClient client = shadowOf(inner).getWebViewClient();
        // A URL built by Constants.URLH5 loads in the shell. An outside URL leaves the shell's URL
        // unchanged and is opened through an ACTION_VIEW intent instead.
        client.shouldOverrideUrlLoading(inner, Constants.URLH5("/h5-students/index.html#/space"));
        assertEquals(Constants.URLH5("/h5-students/index.html#/space"), web.getUrl());
        client.shouldOverrideUrlLoading(inner, "https://example.com/page");
        assertEquals(Constants.URLH5("/h5-students/index.html#/space"), web.getUrl());
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.com/page", outside.getDataString());

        // Camera and microphone are granted for the app's server origin and denied for a foreign
        // one.
        assertEquals("granted", askForCamera(inner, Constants.SERVER + "/"));
        assertEquals("denied", askForCamera(inner, "https://example.com/"));
    }

    @Test
    public void beforeThePageFinishesTheRecordersServeTheBridgeABluetoothDeviceAndLeaving() {
        // The activity is built without start(), so its page never finishes, yet exitRecord and
        // the Bluetooth ACL broadcast must still work and the headset change must still reach the
        // page.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        org.robolectric.android.controller.ActivityController<NewH5Activity> c = Robolectric.buildActivity(NewH5Activity.class).setup();
        screens.add(c);
        c.get().exitRecord();
        // getRemoteDevice builds a BluetoothDevice for a fixed address to place in EXTRA_DEVICE.
        c.get().sendBroadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE,
                android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(RecordingWebView.sent("headsetDeviceChanged"));
    }

    @Test
    public void requestPermissionAnswersGrantedOrRefused() throws Exception {
        start(new Intent());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Judging by the scripts checked here, code "1" asks for RECORD_AUDIO and code "2" for
        // CAMERA. An already granted permission is answered after an idle, while a refusal is
        // delivered by calling onRequestPermissionsResult with request code 2 and
        // PERMISSION_DENIED.
        activity.requestPermission("1");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(RecordingWebView.sent("grantedPermission('android.permission.RECORD_AUDIO')"));
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        activity.requestPermission("2");
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(RecordingWebView.sent("refusePermission('android.permission.CAMERA')"));
    }

    @Test
    public void saveImageWritesAJpegOfTheGivenImage() throws Exception {
        start(new Intent());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An 8×6 all-red bitmap, encoded as PNG and passed to saveImage as a base64 data URL.
        Bitmap red = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        activity.saveImage("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        // saveImage has finished writing by the time it returns: exactly one .jpg in the chori
        // folder of external storage. Decoding it gives back 8×6, and the loose bounds (red over
        // 200, green under 60) allow for JPEG's lossy colour.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "chori").listFiles();
        assertNotNull(saved);
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        byte[] jpeg = java.nio.file.Files.readAllBytes(saved[0].toPath());
        Bitmap back = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(8, back.getWidth());
        assertEquals(6, back.getHeight());
        assertTrue(Color.red(back.getPixel(3, 3)) > 200 && Color.green(back.getPixel(3, 3)) < 60);
    }

    @Test
    public void theLoginDialogLeftOnAClosedShellIsBuiltAgainOnTheNextOne() throws Exception {
        start(new Intent());
        activity.goLogin();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The first shell is taken out of screens before it is destroyed, so tearDown does not
        // destroy it twice. A second shell then asks for login again.
        screens.remove(0).pause().stop().destroy();
        start(new Intent());
        activity.goLogin();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's context must wrap the new activity, not the destroyed one, so it shows on a
        // live window.
        assertEquals(activity, ((android.content.ContextWrapper) dialog.getContext()).getBaseContext());
        dialog.dismiss();
    }

    @Test
    public void goLoginAsksToLogInAgainAndQuestionnaireOpensItsPage() throws Exception {
        start(new Intent());
        activity.goLogin();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The yes button confirms the dialog and starts LoginActivity.
        dialog.findViewById(R.id.yes).performClick();
        assertEquals(com.allano.chori.android.activity.login.LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // toQuestionNaire starts QuestionsActivity, and building that screen from the started
        // intent must show the given URL in its fullWebView.
        activity.toQuestionNaire(Constants.URLH5("/questionnaire/1"));
        Intent questions = shadowOf(activity).getNextStartedActivity();
        QuestionsActivity page = Robolectric.buildActivity(QuestionsActivity.class, questions).setup().get();
        assertEquals(Constants.URLH5("/questionnaire/1"), ((WebView) page.findViewById(R.id.fullWebView)).getUrl());
    }
}
