/*
 * Robolectric tests of the start-up path against the server from StandIn. They cover the
 * launcher's choice between guide and H5 shell, the guide's enter button, the login screen's input
 * checks and stored results, the home rows' target screens and extras in MainActivity, and tab
 * switching with the tab bar hidden or shown by H5RefreshType events. setUp makes sure the server
 * is running and clears preferences, so each test starts as a first launch. next takes the next
 * started intent and fails the test if there is none.
 */
package com.allano.chori.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.allano.chori.android.Constants;
import com.allano.chori.android.R;
import com.allano.chori.android.StandIn;
import com.allano.chori.android.activity.association.camera.CameraActivity;
import com.allano.chori.android.activity.h5.ExamH5Activity;
import com.allano.chori.android.activity.h5.NewH5Activity;
import com.allano.chori.android.activity.login.LoginActivity;
import com.allano.chori.android.activity.outside.UploadHonorActivity;
import com.allano.chori.android.activity.skillexam.SkillExamListActivity;
import com.allano.chori.android.activity.task.TaskListActivity;
import com.allano.chori.android.model.H5RefreshType;
import com.blankj.utilcode.util.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.bgabanner.BGABanner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Runs before anything touches Constants, so the app reads the server's address.
        StandIn.server();
        // With preferences empty there is no privacy consent, which the launcher treats as a first
        // launch.
        SPUtils.getInstance().clear();
    }

    private static Intent next(android.app.Activity activity) {
        // getNextStartedActivity removes the intent it returns, so repeated calls step through
        // started activities in order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    @Test
    public void firstLaunchGoesThroughGuideToLogin() {
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        Intent guideIntent = next(launcher);
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        // The launcher finishes itself after starting the guide.
        assertTrue(launcher.isFinishing());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        BGABanner banner = guide.findViewById(R.id.banner_guide_background);
        View enter = guide.findViewById(R.id.btn_guide_enter);
        // Enter stays hidden on the first guide page, and paging to index 1 has to make it
        // visible.
        assertEquals(View.GONE, enter.getVisibility());
        banner.getViewPager().setCurrentItem(1);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        assertEquals(LoginActivity.class.getName(), next(guide).getComponent().getClassName());
    }

    @Test
    public void returningUserGoesToTheH5Shell() {
        // Stored consent is the only difference from the first-launch test, and it alone sends the
        // launcher to NewH5Activity.
        SPUtils.getInstance().put("privacy", true);
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        assertEquals(NewH5Activity.class.getName(), next(launcher).getComponent().getClassName());
    }

    /**
     * Fills both fields and the consent box, clicks login and returns at once; any request it
     * sends answers later, so callers wait as they need.
     */
    private LoginActivity login(String name, String password, boolean consent) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.login_name_et)).setText(name);
        ((EditText) activity.findViewById(R.id.login_password_et)).setText(password);
        ((android.widget.CheckBox) activity.findViewById(R.id.login_privacy_cb)).setChecked(consent);
        activity.findViewById(R.id.login_btn).performClick();
        return activity;
    }

    @Test
    public void rightPasswordStoresTheUserAndOpensTheTabShell() throws Exception {
        LoginActivity activity = login("20230101", "123456", true);
        // The activity finishing shows that the server answered and the login succeeded.
        StandIn.waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
        // A successful login stores the password, the privacy flag, and agreePravicy as the text
        // 1.
        assertEquals("123456", SPUtils.getInstance().getString("user_pwd"));
        assertTrue(SPUtils.getInstance().getBoolean("privacy"));
        assertEquals("1", SPUtils.getInstance().getString("agreePravicy"));
    }

    @Test
    public void wrongPasswordShowsTheRefusalAndStays() throws Exception {
        LoginActivity activity = login("20230101", "bad", true);
        // The refusal arrives asynchronously, so the test waits for any toast before reading its
        // text.
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Consent is stored only on success, so after a refused login privacy is still false.
        assertFalse(SPUtils.getInstance().getBoolean("privacy"));
    }

    @Test
    public void emptyFieldOrNoConsentSendsNothing() {
        // Both checks fail before any request is sent, so their toasts can be read straight away
        // without waiting.
        LoginActivity activity = login("20230101", "", true);
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        login("20230101", "123456", false);
        assertEquals("请先阅读并同意隐私政策", ShadowToast.getTextOfLatestToast());
        // Neither check starts a screen or stores a password; the start check looks only at the
        // first activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", SPUtils.getInstance().getString("user_pwd"));
    }

    @Test
    public void homeRowsOpenEachScreenWithTheStudentsExtras() throws Exception {
        // Stores the seed user's login data the way LoginActivity does, before MainActivity is
        // built.
        StandIn.login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        LinearLayout rows = main.findViewById(R.id.home_rows_ll);
        java.util.Map<String, Intent> opened = new java.util.HashMap<>();
        // Index 0 is skipped; each later child is clicked, and the intent it starts is kept under
        // the row's label.
        for (int i = 1; i < rows.getChildCount(); i++) {
            rows.getChildAt(i).performClick();
            Intent[] next = new Intent[1];
            // The one-element array lets the lambda hand out the intent it takes, because
            // getNextStartedActivity consumes it.
            StandIn.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
            opened.put(((TextView) rows.getChildAt(i)).getText().toString(), next[0]);
        }
        // Labels are the map keys, so rows sharing a label would overwrite each other; 13 means 13
        // distinct labels each opened a screen.
        assertEquals(13, opened.size());
        Intent tasks = opened.get("音乐任务");
        assertEquals(TaskListActivity.class.getName(), tasks.getComponent().getClassName());
        // The task row passes its subject code in the subject extra.
        assertEquals("mu", tasks.getStringExtra("subject"));
        Intent wrong = opened.get("美术错题");
        assertEquals(ExamH5Activity.class.getName(), wrong.getComponent().getClassName());
        // The wrong-answer row reuses ExamH5Activity, told apart by its from extra.
        assertEquals("wrong", wrong.getStringExtra("from"));
        assertEquals("ar", wrong.getStringExtra("subject"));
        assertEquals(Constants.QUESTIONNAIRE_TAG, opened.get("问卷调查").getStringExtra("from"));
        assertEquals(SkillExamListActivity.class.getName(), opened.get("技能考核").getComponent().getClassName());
        Intent camera = opened.get("社团拍摄");
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("as01", camera.getStringExtra("tId"));
        Intent award = opened.get("上传荣誉");
        assertEquals(UploadHonorActivity.class.getName(), award.getComponent().getClassName());
        // Built from the captured intent, so the screen gets the same extras the row sent.
        ActivityController<UploadHonorActivity> report = Robolectric.buildActivity(UploadHonorActivity.class, award).setup();
        // the served settings (type 2) offer the match type row
        assertEquals(View.VISIBLE, report.get().findViewById(R.id.upload_honor_match_type_rl).getVisibility());
        // The controller is taken through pause, stop and destroy, so the upload screen's
        // lifecycle ends before the next step.
        report.pause().stop().destroy();

        // a refused fetch is told to the user
        com.lzy.okgo.OkGo.getInstance().addCommonHeaders(new com.lzy.okgo.model.HttpHeaders("Authorization", "Bearer expired"));
        // OkGo's common headers are shared, so the expired Authorization header added above is
        // sent with the fetch this last row makes.
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        StandIn.waitFor(() -> "网络异常".equals(StandIn.toast()));
        // No started intent shows that the refused fetch kept the row from opening a screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    @Test
    public void tabClickShowsItsPageAndTheH5PagesHideTheTabBar() throws Exception {
        StandIn.login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The school tab is pager index 2, and the click also records that index in
        // Constants.cIndex.
        main.findViewById(R.id.activity_main_school_rl).performClick();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(2, Constants.cIndex);
        // H5RefreshType 0 hides the tab bar and 1 shows it again; the asserts straight after each
        // post depend on delivery happening during post.
        EventBus.getDefault().post(new H5RefreshType(0));
        assertEquals(View.GONE, main.findViewById(R.id.activity_main_table_ll).getVisibility());
        EventBus.getDefault().post(new H5RefreshType(1));
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_table_ll).getVisibility());
        controller.pause().stop().destroy();
    }
}
