/*
 * Checks what IArtApplication sets up under Robolectric. It covers the OkGo client's cookie jar
 * and common headers, and, once privacy consent is stored, push registration and a notification
 * click handler that opens the app with the message text.
 */
package com.allano.chori.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.model.HttpHeaders;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;

import org.android.agoo.huawei.HuaWeiRegister;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IArtApplicationTest {

    @Test
    public void startSetsUpTheHttpClientAndCommonHeaders() {
        // Confirms Robolectric used the app's own Application class, so the checks that follow see
        // its setup.
        assertTrue(RuntimeEnvironment.getApplication() instanceof IArtApplication);
        assertTrue(OkGo.getInstance().getOkHttpClient().cookieJar() instanceof CookieJarImpl);
        HttpHeaders headers = OkGo.getInstance().getCommonHeaders();
        assertEquals(AppUtils.getAppVersionName(), headers.get("version"));
        // The platform header is the fixed text 8, and the channel header is present but empty.
        assertEquals("8", headers.get("platform"));
        assertEquals("", headers.get("channel"));
    }

    @Test
    public void consentStartsPushRegistration() throws Exception {
        // Consent is stored before onCreate is called again by hand, so the push setup that
        // depends on the flag runs this time.
        SPUtils.getInstance().put("privacy", true);
        IArtApplication app = (IArtApplication) RuntimeEnvironment.getApplication();
        app.onCreate();
        // Registration finishes asynchronously, so the test polls, on the main looper, for both
        // the push registration id and the HuaWeiRegister flag.
        StandIn.waitFor(() -> PushAgent.getInstance(app).getRegistrationId() != null && HuaWeiRegister.registered);
        assertEquals("YOUR_UMENG_APP_KEY", UMConfigure.appKey);
        assertNotNull(PushAgent.getInstance(app).getNotificationClickHandler());

        // a tapped push without extra data still opens the app with its notice
        com.umeng.message.entity.UMessage msg = new com.umeng.message.entity.UMessage(new org.json.JSONObject());
        msg.title = "通知";
        msg.text = "明天停课";
        // A message whose extra JSON is empty must still start an activity that carries the
        // message text as the content extra.
        PushAgent.getInstance(app).getNotificationClickHandler().launchApp(app, msg);
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("明天停课", opened.getStringExtra("content"));
    }
}
