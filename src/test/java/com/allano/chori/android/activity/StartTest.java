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

import androidx.viewpager.widget.ViewPager;

import com.allano.chori.android.Constants;
import com.allano.chori.android.R;
import com.allano.chori.android.StandIn;
import com.allano.chori.android.activity.h5.NewH5Activity;
import com.allano.chori.android.activity.login.LoginActivity;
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
        StandIn.server();
        SPUtils.getInstance().clear();
    }

    private static Intent next(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    @Test
    public void firstLaunchGoesThroughGuideToLogin() {
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        Intent guideIntent = next(launcher);
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        BGABanner banner = guide.findViewById(R.id.banner_guide_background);
        View enter = guide.findViewById(R.id.btn_guide_enter);
        assertEquals(View.GONE, enter.getVisibility());
        banner.getViewPager().setCurrentItem(1);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        assertEquals(LoginActivity.class.getName(), next(guide).getComponent().getClassName());
    }

    @Test
    public void returningUserGoesToTheH5Shell() {
        SPUtils.getInstance().put("privacy", true);
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        assertEquals(NewH5Activity.class.getName(), next(launcher).getComponent().getClassName());
    }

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
        StandIn.waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
        assertEquals("123456", SPUtils.getInstance().getString("user_pwd"));
        assertTrue(SPUtils.getInstance().getBoolean("privacy"));
        assertEquals("1", SPUtils.getInstance().getString("agreePravicy"));
    }

    @Test
    public void wrongPasswordShowsTheRefusalAndStays() throws Exception {
        LoginActivity activity = login("20230101", "bad", true);
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(SPUtils.getInstance().getBoolean("privacy"));
    }

    @Test
    public void emptyFieldOrNoConsentSendsNothing() {
        LoginActivity activity = login("20230101", "", true);
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        login("20230101", "123456", false);
        assertEquals("请先阅读并同意隐私政策", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", SPUtils.getInstance().getString("user_pwd"));
    }

    @Test
    public void tabClickShowsItsPageAndTheH5PagesHideTheTabBar() throws Exception {
        StandIn.login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.activity_main_school_rl).performClick();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(2, Constants.cIndex);
        EventBus.getDefault().post(new H5RefreshType(0));
        assertEquals(View.GONE, main.findViewById(R.id.activity_main_table_ll).getVisibility());
        EventBus.getDefault().post(new H5RefreshType(1));
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_table_ll).getVisibility());
        controller.pause().stop().destroy();
    }
}
