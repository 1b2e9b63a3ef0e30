/*
 * Robolectric tests for the web-page screens: the user and outside-school tabs inside
 * MainActivity, and the standalone ExamH5Activity, with RecordingWebView shadowing the web view so
 * that loaded URLs and run scripts can be inspected. setUp clears the shared preferences, logs in,
 * stores a user number, empties the recorded scripts, sets the server's version to 1 and only then
 * opens MainActivity, so the main screen starts with that state. A tab is reached by clicking its
 * control and then looking for its fragment among the main screen's fragments. The tests cover
 * syncing the user into the page, version checks, choosing a route, handing outside links to
 * another activity, quoting of user names in injected script, and picture events that arrive with
 * no file input pending.
 */
package com.allano.chori.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.allano.chori.android.Constants;
import com.allano.chori.android.R;
import com.allano.chori.android.RecordingWebView;
import com.allano.chori.android.StandIn;
import com.allano.chori.android.activity.MainActivity;
import com.allano.chori.android.activity.h5.ExamH5Activity;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonObject;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class H5PagesTest {
    /**
     * Controllers of every opened activity, including a second MainActivity, so tearDown closes
     * them all.
     */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> screens = new java.util.ArrayList<>();
    /**
     * The MainActivity from setUp; the version test replaces it with a newly opened one.
     */
    private MainActivity main;

    @org.junit.After
    public void tearDown() {
        for (org.robolectric.android.controller.ActivityController<?> c : screens) c.pause().stop().destroy();
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    @Before
    public void setUp() throws Exception {
        // Clearing first stops stored values such as updateData from carrying over into this test;
        // login then writes its own values.
        SPUtils.getInstance().clear();
        StandIn.login();
        // The user number is later looked for in the script that syncs the user into the page.
        SPUtils.getInstance().put("user_sn", "20230101");
        RecordingWebView.SCRIPTS.clear();
        // The version must be set before MainActivity opens, because the tab shell requests it
        // when it starts.
        serverVersion("1");
        main = open(MainActivity.class, new Intent());
    }

    /**
     * Clicks the school tab and then finds its fragment; if none was added, the test fails with an
     * AssertionError.
     */
    private H5OutsideFragment outsideTab() {
        main.schoolRelativeLayoutClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof H5OutsideFragment) return (H5OutsideFragment) f;
        }
        throw new AssertionError("no outside-school page");
    }

    private H5MineFragment mineTab() {
        main.findViewById(R.id.activity_main_mine_rl).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof H5MineFragment) return (H5MineFragment) f;
        }
        throw new AssertionError("no user page");
    }

    @Test
    public void userPageSyncsTheLoginAndTogglesTheTabBar() {
        H5MineFragment mine = mineTab();
        WebView web = mine.getView().findViewById(R.id.wv_make_work);
        // The user page must load the native-proxy route with the target user, built from the same
        // Constants.URLH5 helper.
        assertEquals(Constants.URLH5("/h5-students/#/native-proxy?target=user"), web.getUrl());
        // Ending the page load makes the page send its scripts; sent then checks the recorded
        // scripts for the sync call and the user number.
        RecordingWebView.finishPage(web);
        assertTrue(RecordingWebView.sent("syncUserInfo"));
        assertTrue(RecordingWebView.sent("20230101"));
        // The fragment's calls must hide and show the main screen's tab bar.
        mine.hideTabbar();
        assertEquals(View.GONE, main.findViewById(R.id.activity_main_table_ll).getVisibility());
        mine.showTabbar();
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_table_ll).getVisibility());
    }

    /**
     * Changes the seed's version object in place; for example the code "2" gives the version
     * "2.0.0".
     */
    private void serverVersion(String code) throws Exception {
        JsonObject version = StandIn.server().seed.getAsJsonObject("version");
        version.addProperty("code", code);
        version.addProperty("version", code + ".0.0");
    }

    @Test
    public void aboutUpdateOffersANewerVersionElseToasts() throws Exception {
        // the tab shell asks the server for its version at its start
        StandIn.waitFor(() -> !SPUtils.getInstance().getString("updateData").isEmpty());
        H5MineFragment mine = mineTab();
        mine.aboutUpdate();
        // Running the main looper lets the toast or popup that aboutUpdate posts appear.
        shadowOf(Looper.getMainLooper()).idle();
        // With the server at version 1, the check expects the already-latest toast and no popup.
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main.getApplication()).getLatestPopupWindow());
        serverVersion("2");
        // Removing the stored value makes the wait below pass only on a fresh answer containing
        // 2.0.0.
        SPUtils.getInstance().remove("updateData");
        // A new MainActivity repeats the start-up version request; the old one stays in screens
        // until tearDown.
        main = open(MainActivity.class, new Intent());
        StandIn.waitFor(() -> SPUtils.getInstance().getString("updateData").contains("2.0.0"));
        mineTab().aboutUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(main.getApplication()).getLatestPopupWindow().isShowing());
        // The popup's code text is expected to be the version prefixed with V.
        TextView code = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.update_app_code_tv);
        assertEquals("V2.0.0", code.getText().toString());
    }

    @Test
    public void examPageLoadsItsRouteAndAnUnknownOneNothing() {
        ExamH5Activity exam = open(ExamH5Activity.class, new Intent().putExtra("from", "exam"));
        // The from value exam selects the homework route.
        assertEquals(Constants.URLH5("/wechat-students/index.html#/terminalDoHomework"), ((WebView) exam.findViewById(R.id.wv_make_work)).getUrl());
        ExamH5Activity unknown = open(ExamH5Activity.class, new Intent().putExtra("from", "other"));
        String url = ((WebView) unknown.findViewById(R.id.wv_make_work)).getUrl();
        // For an unknown from value, null, an empty URL or about:blank each count as nothing
        // loaded.
        assertTrue(url == null || url.isEmpty() || url.equals("about:blank"));
    }

    @Test
    public void outsidePagesOpenInTheBrowserNotInTheTabsOrTheExamPage() {
        ExamH5Activity exam = open(ExamH5Activity.class, new Intent().putExtra("from", "exam"));
        // inner returns the platform WebView behind the page view, so that its shadow's
        // WebViewClient can be called directly.
        android.webkit.WebView examWeb = RecordingWebView.inner(exam.findViewById(R.id.wv_make_work));
        // A link inside the app's own pages loads in the exam page itself.
        shadowOf(examWeb).getWebViewClient().shouldOverrideUrlLoading(examWeb, Constants.URLH5("/wechat-students/index.html#/x"));
        assertEquals(Constants.URLH5("/wechat-students/index.html#/x"), examWeb.getUrl());
        // Calling outsideTab and then mineTab switches tabs; the loop then uses the view of each
        // page.
        View[] pages = {exam.findViewById(R.id.wv_make_work), outsideTab().getView().findViewById(R.id.wv_make_work),
                mineTab().getView().findViewById(R.id.wv_make_work)};
        for (View page : pages) {
            android.webkit.WebView inner = RecordingWebView.inner(page);
            // The page's URL is read first so the next check can show that the outside link did
            // not replace it.
            String own = inner.getUrl();
            shadowOf(inner).getWebViewClient().shouldOverrideUrlLoading(inner, "https://example.com/");
            assertEquals(own, inner.getUrl());
            // Each outside link must start an activity that carries the link as its data;
            // getNextStartedActivity removes the intent, so each pass checks its own.
            assertEquals("https://example.com/", shadowOf(main.getApplication()).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void outsideSchoolPageGetsANameWithAnApostrophe() throws Exception {
        // Stores a user name with an apostrophe, to check how the name is quoted in the injected
        // argument.
        org.json.JSONObject user = new org.json.JSONObject(SPUtils.getInstance().getString("user_info")).put("name", "O'Neil");
        SPUtils.getInstance().put("user_info", user.toString());
        RecordingWebView.SCRIPTS.clear();
        RecordingWebView.finishPage(outsideTab().getView().findViewById(R.id.wv_make_work));
        String script = RecordingWebView.SCRIPTS.stream().filter(x -> x.contains("syncUserInfo(")).findFirst().get();
        // 13 is the length of "syncUserInfo(", so the substring starts just after the bracket and
        // drops the last character; for example "syncUserInfo(X)" gives "X".
        String arg = script.substring(script.indexOf("syncUserInfo(") + 13, script.length() - 1);
        // The argument is expected to be a JSON string literal whose content is itself the user
        // JSON, so it is parsed twice.
        Object synced = new org.json.JSONTokener(arg).nextValue();
        assertEquals("O'Neil", new org.json.JSONObject((String) synced).getString("name"));
    }

    @Test
    public void picturesPickedWithNoFileInputPendingDoNotBreakTheTabs() throws Exception {
        // Failures is registered on the default EventBus around the post, and its thrown list must
        // stay empty.
        StandIn.Failures failures = new StandIn.Failures();
        org.greenrobot.eventbus.EventBus.getDefault().register(failures);
        java.io.File picked = java.io.File.createTempFile("picked", ".jpg");
        // Posts picked pictures of the type image while no page has asked for a file.
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.allano.chori.android.event.WorkPushAssetsEvent(
                java.util.Collections.singletonList(picked.getPath()), "image"));
        org.greenrobot.eventbus.EventBus.getDefault().unregister(failures);
        assertEquals(java.util.Collections.emptyList(), failures.thrown);
    }
}
