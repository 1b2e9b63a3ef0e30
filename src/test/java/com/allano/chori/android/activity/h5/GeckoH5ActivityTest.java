/*
 * Drives GeckoH5Activity under Robolectric the way LauncherActivity starts it, then plays the web
 * page's side of the extension bridge. setUp logs in, sets the privacy flag, makes the runtime
 * report a 64-bit device, installs an extra package, checks that the launcher's next intent
 * targets GeckoH5Activity, and builds the activity from that intent. It then hands the activity's
 * bridge delegate a WebExtension.Port whose sender appends every outgoing JSONObject to toPage.
 * page() feeds a message in as if the page sent it and drains the main looper, and sent() searches
 * toPage for a native-to-page event. The tests read results from toPage, the session's delegates
 * or the intents the activity started, and tearDown destroys the activity.
 */
package com.allano.chori.android.activity.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.allano.chori.android.Constants;
import com.allano.chori.android.R;
import com.allano.chori.android.StandIn;
import com.allano.chori.android.activity.LauncherActivity;
import com.allano.chori.android.event.WorkPushAssetsEvent;
import com.blankj.utilcode.util.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.GeckoView;
import org.mozilla.geckoview.WebExtension;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowVMRuntime;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GeckoH5ActivityTest {
    /**
     * Every message the activity posts through the port, in order. A copy-on-write list means the
     * loop in sent() works on a snapshot, so a message added while StandIn.waitFor polls does not
     * break the iteration.
     */
    private final List<JSONObject> toPage = new CopyOnWriteArrayList<>();
    private ActivityController<GeckoH5Activity> controller;
    private GeckoSession session;
    private WebExtension.Port port;

    @Before
    public void setUp() throws Exception {
        StandIn.login();
        SPUtils.getInstance().put("privacy", true);
        // Together with the VM runtime shadow below, this makes the device report a 64-bit arm64
        // build.
        ShadowBuild.setSupported64BitAbis(new String[]{"arm64-v8a"});
        ShadowVMRuntime.setIs64Bit(true);
        PackageInfo container = new PackageInfo();
        container.packageName = "com.huawei.zhuoyitong";
        // Registers the package with the shadow package manager so that lookups report it as
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(container);

        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // Fails early if the launcher routed elsewhere, since every test below needs the Gecko
        // shell.
        assertEquals(GeckoH5Activity.class.getName(), next.getComponent().getClassName());
        // Building from the launcher's own intent keeps whatever extras it passed along.
        controller = Robolectric.buildActivity(GeckoH5Activity.class, next).setup();
        // The session comes from the layout's GeckoView, so the tests drive the same delegates the
        // activity installed on it.
        session = ((GeckoView) controller.get().findViewById(R.id.geckoview)).getSession();
        // the page's bridge script connects to the app
        port = new WebExtension.Port(toPage::add);
        // Looks up the message delegate the activity registered for the bridge extension's
        // "browser" native app and calls onConnect with the test's port. After this, the
        // activity's sends land in toPage, and page() can reach the activity through
        // port.getDelegate().
        session.getWebExtensionController()
                .getMessageDelegate(new WebExtension("resource://android/assets/webextension/", "geckoview-bridge@bie.com"), "browser")
                .onConnect(port);
    }

    @After
    public void tearDown() {
        // Runs the rest of the lifecycle so the activity's own teardown runs before the next test.
        controller.pause().stop().destroy();
    }

    /**
     * Returns true if any collected message has type FROM_NATIVE_TO_PAGE and a payload whose event
     * equals event. A non-null dataPart must also occur in the payload's data string, and null
     * matches on the event alone. For example, sent("syncPlatform", "gecko-android") matches a
     * payload {event: syncPlatform, data: "...gecko-android..."}.
     */
    private boolean sent(String event, String dataPart) {
        for (JSONObject m : toPage) {
            JSONObject payload = m.optJSONObject("payload");
            // optString returns "" and optJSONObject returns null for missing keys, so a message
            // without a type or payload is skipped instead of throwing.
            if ("FROM_NATIVE_TO_PAGE".equals(m.optString("type")) && payload != null && event.equals(payload.optString("event"))
                    && (dataPart == null || payload.optString("data").contains(dataPart))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delivers json to the delegate the activity attached to the port, as a message from the page.
     * It then idles the main looper so that work posted to the UI thread finishes before the
     * caller asserts.
     */
    private void page(String json) throws Exception {
        port.getDelegate().onPortMessage(new JSONObject(json), port);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void harmonyStartLoadsTheAppAndSyncsThePageThroughThePort() {
        assertTrue(session.getLoadedUris().contains(Constants.WEB_URL));
        // A page start, a successful stop and one second of looper time let the page-load handling
        // send its sync messages, one of which must carry gecko-android.
        session.getProgressDelegate().onPageStart(session, Constants.WEB_URL);
        session.getProgressDelegate().onPageStop(session, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(sent("syncPlatform", "gecko-android"));
    }

    @Test
    public void outsidePagesOpenInTheBrowserNotInTheShell() {
        GeckoSession.NavigationDelegate navigation = session.getNavigationDelegate();
        // poll() reads the GeckoResult at once. The app's own URL is allowed to load in the
        // session.
        assertEquals(org.mozilla.geckoview.AllowOrDeny.ALLOW,
                navigation.onLoadRequest(session, new GeckoSession.NavigationDelegate.LoadRequest(Constants.WEB_URL)).poll());
        // A foreign URL is denied in the session and is instead handed to a started activity whose
        // data is that same URL.
        assertEquals(org.mozilla.geckoview.AllowOrDeny.DENY,
                navigation.onLoadRequest(session, new GeckoSession.NavigationDelegate.LoadRequest("https://example.com/")).poll());
        assertEquals("https://example.com/", shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void pageActionsReachTheirResultsAndUnknownOnesAreDropped() throws Exception {
        page("{\"action\":\"hideStatusBar\"}");
        // hideStatusBar is observed through the fullscreen bit in the decor view's system UI
        // flags.
        assertTrue((controller.get().getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        // CALL_PHONE is granted before callphone is sent, and the action's first argument 10086
        // must come back as the tel:10086 data of the started intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        page("{\"action\":\"callphone\",\"args\":[\"10086\"]}");
        Intent dial = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Uri.parse("tel:10086"), dial.getData());
        page("{\"action\":\"getGeckoDecision\"}");
        assertTrue(sent("syncGeckoDecision", "useGecko"));
        // Two orders are sent, the first with the sandbox-style app id and the second with
        // app_id=1, and each waits for a payFail event. toPage is cleared between them so that the
        // second wait cannot be satisfied by the first reply.
        page("{\"action\":\"Alipay\",\"args\":[\"app_id=YOUR_ALIPAY_SANDBOX_APP_ID&biz_content=%7B%7D\"]}");
        StandIn.waitFor(() -> sent("payFail", null));
        toPage.clear();
        page("{\"action\":\"Alipay\",\"args\":[\"app_id=1&biz_content=%7B%7D\"]}");
        StandIn.waitFor(() -> sent("payFail", null));
        // the production order after the sandbox one runs online
        assertFalse(com.alipay.sdk.app.EnvUtils.isSandBox());
        // An unknown action is checked by counting: after one second of looper time, the number of
        // messages sent to the page is unchanged.
        int before = toPage.size();
        page("{\"action\":\"noSuchAction\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(before, toPage.size());
    }

    @Test
    public void imageFilePromptIsAnsweredWithTheAlbumPick() throws Exception {
        // Storage permissions are granted up front so the album route can run without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Plays a page file input asking for images. The result stays pending until a file comes
        // back through the album.
        GeckoResult<GeckoSession.PromptDelegate.PromptResponse> result = session.getPromptDelegate()
                .onFilePrompt(session, new GeckoSession.PromptDelegate.FilePrompt(new String[]{"image/*"}));
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser appears as the application's latest PopupWindow, and its commentBtn entry is
        // the one that opens WorkSelectPictureActivity.
        PopupWindow sheet = shadowOf(controller.get().getApplication()).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.commentBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent album = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WorkSelectPictureActivity.class.getName(), album.getComponent().getClassName());
        // A three-byte temp file is returned as the picked image through a WorkPushAssetsEvent on
        // the default EventBus, which is how the album's choice reaches the activity in this flow.
        File picked = File.createTempFile("picked", ".jpg");
        java.nio.file.Files.write(picked.toPath(), new byte[]{1, 2, 3});
        EventBus.getDefault().post(new WorkPushAssetsEvent(Collections.singletonList(picked.getPath()), "image"));
        // Once the prompt resolves, the page must also have received onFileSelectedForIos, with
        // the file's bytes as unwrapped Base64 (AQID for 1, 2, 3).
        StandIn.waitFor(() -> result.poll() != null);
        assertTrue(sent("onFileSelectedForIos", android.util.Base64.encodeToString(new byte[]{1, 2, 3}, android.util.Base64.NO_WRAP)));
    }

    @Test
    public void aCancelledAlbumVideoTransferSendsNoMoreChunks() throws Exception {
        File video = File.createTempFile("album", ".mp4");
        // 3 × 192 × 1024 = 589,824 zero bytes.
        java.nio.file.Files.write(video.toPath(), new byte[3 * 192 * 1024]);
        // Delivers the video-library result directly, with the file URI as data, and then sends
        // the cancel action straight away.
        controller.get().onActivityResult(com.galmetec.student.android.activity.h5.H5SpaceNativeBridge.REQUEST_VIDEO_LIBRARY_CODE,
                android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        page("{\"action\":\"cancelSpaceAlbumVideoBlobTransfer\"}");
        // For one wall-clock second, the loop keeps draining the main looper with short sleeps, so
        // that work which background threads post back to the UI thread gets to run before the
        // checks.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // After the cancel, the page must have seen the cancelled event and neither a data chunk
        // nor an end event.
        assertTrue(sent("spaceAlbumVideoBlobCancelled", null));
        assertFalse(sent("albumVideoTransferData", null));
        assertFalse(sent("albumVideoTransferEnd", null));
    }
}
