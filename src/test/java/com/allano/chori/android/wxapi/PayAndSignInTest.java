/*
 * Exercises NewH5Activity's WeChat login, WeChat Pay, Alipay, bind-code and push-alias calls, and
 * checks the JavaScript each one sends to the page, as RecordingWebView records it in SCRIPTS.
 * Each test starts signed in, with a new activity and an empty SCRIPTS, and the activity is
 * destroyed afterwards. WeChat answers come back through the wxapi entry activities:
 * runStartedEntry builds whichever one was started, while the bind-code test starts
 * WXEntryActivity itself with a SendAuth response in its extras. Both payment paths must end with
 * payFail reaching the page, and the Alipay test also checks which environment each order switched
 * EnvUtils to.
 */
package com.allano.chori.android.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.allano.chori.android.RecordingWebView;
import com.allano.chori.android.StandIn;
import com.allano.chori.android.activity.h5.NewH5Activity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.message.PushAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PayAndSignInTest {
    private org.robolectric.android.controller.ActivityController<NewH5Activity> controller;
    private NewH5Activity shell;

    @org.junit.After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Before
    public void setUp() throws Exception {
        StandIn.login();
        controller = Robolectric.buildActivity(NewH5Activity.class).setup();
        shell = controller.get();
        // Scripts sent while the activity was set up are cleared, so sent() only sees what each
        // test triggers.
        RecordingWebView.SCRIPTS.clear();
    }

    /** Runs the WeChat entry screen the SDK started, as the system would. */
    private void runStartedEntry() {
        Intent started = shadowOf(shell.getApplication()).getNextStartedActivity();
        // Started intents are skipped until one whose class lies in a .wxapi. package. If none was
        // started, started ends up null and the lookup below throws.
        while (started != null && !started.getComponent().getClassName().contains(".wxapi.")) {
            started = shadowOf(shell.getApplication()).getNextStartedActivity();
        }
        // A class name ending in WXPayEntryActivity runs the pay entry; any other name runs
        // WXEntryActivity.
        Class<? extends android.app.Activity> entry = started.getComponent().getClassName().endsWith("WXPayEntryActivity")
                ? WXPayEntryActivity.class : WXEntryActivity.class;
        // The entry is built from the started intent so it sees the extras put there. The looper
        // is then idled so that scripts it posts reach the web view before the test checks them.
        Robolectric.buildActivity(entry, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void weChatLoginCancelledReachesThePageAsLoginFail() {
        shell.wxLogin();
        shadowOf(Looper.getMainLooper()).idle();
        runStartedEntry();
        assertTrue(RecordingWebView.sent("wechatLoginFail('微信登录已取消')"));
    }

    @Test
    public void weChatPayAndAlipayEndUnpaid() throws Exception {
        shell.WechatPay("{\"appid\":\"wx\",\"prepayid\":\"p1\",\"sign\":\"s\"}");
        runStartedEntry();
        assertTrue(RecordingWebView.sent("payFail"));
        // Cleared so that the next payFail can only come from the Alipay order.
        RecordingWebView.SCRIPTS.clear();
        shell.Alipay("app_id=YOUR_ALIPAY_SANDBOX_APP_ID&biz_content=%7B%7D&sign=x");
        // The Alipay answer arrives asynchronously, so the test polls for payFail. The sandbox
        // order must also have switched EnvUtils to sandbox.
        StandIn.waitFor(() -> RecordingWebView.sent("payFail"));
        assertTrue(com.alipay.sdk.app.EnvUtils.isSandBox());
        RecordingWebView.SCRIPTS.clear();
        shell.Alipay("app_id=1&biz_content=%7B%7D&sign=x");
        StandIn.waitFor(() -> RecordingWebView.sent("payFail"));
        // a production order after a sandbox one runs online
        assertFalse(com.alipay.sdk.app.EnvUtils.isSandBox());
    }

    @Test
    public void bindCodeFromWeChatReachesThePage() {
        // Builds the response WeChat would hand back after authorization, packs it into a Bundle
        // with toBundle, and starts WXEntryActivity on it directly, without any call from the
        // page.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "code-42";
        resp.state = "mine_auth";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(bundle)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RecordingWebView.sent("wechatAuthCode('code-42')"));
    }

    @Test
    public void pushAliasIsKeptWithThePushService() {
        shell.updatePushAlias("space-user-7");
        // The alias is kept under the type customize, and removing it leaves no aliases at all.
        assertEquals("space-user-7", PushAgent.getInstance(shell).getAliases().get("customize"));
        shell.removePushAlias("space-user-7");
        assertTrue(PushAgent.getInstance(shell).getAliases().isEmpty());
    }
}
