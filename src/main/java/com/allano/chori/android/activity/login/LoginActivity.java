/*
 * Signs the user in by login name and password or starts WeChat authorization, and both paths
 * require the privacy checkbox. A successful password login reads the response's data object and
 * stores the user, schedule and optional extras through HttpUtils and SPUtils. It records the
 * credentials and consent flags and runs the consent-dependent application setup on first consent.
 * It then opens MainActivity and closes this screen. WeChat results arrive as a local broadcast,
 * and this screen only shows the error message they carry.
 */
package com.allano.chori.android.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.Constants;
import com.allano.chori.android.IArtApplication;
import com.allano.chori.android.R;
import com.allano.chori.android.activity.MainActivity;
import com.allano.chori.android.http.ENet;
import com.allano.chori.android.utils.HttpUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：consent to the privacy terms, then login name and password (or WeChat, with the extra
 * go_wxLogin "1"). On success the user is stored for the rest of the app and the tab shell opens.
 */
public class LoginActivity extends BaseActivity {
    private EditText loginNameEt;
    private EditText passwordEt;
    private CheckBox privacyCb;

    /**
     * Registered in initBindView and unregistered in onDestroy. Only a non-empty errMsg extra is
     * acted on.
     */
    private final BroadcastReceiver wxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String errMsg = intent.getStringExtra("errMsg");
            if (!StringUtils.isEmpty(errMsg)) showToast(errMsg);
        }
    };

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initBindView(Bundle savedInstanceState) {
        setTitle("登录");
        hideLeftIcon();
        loginNameEt = findViewById(R.id.login_name_et);
        passwordEt = findViewById(R.id.login_password_et);
        privacyCb = findViewById(R.id.login_privacy_cb);
        // Prefills the login name saved by the last successful login, and restores the checkbox
        // from the consent flag written at the same time.
        loginNameEt.setText(SPUtils.getInstance().getString("user_sn"));
        privacyCb.setChecked("1".equals(SPUtils.getInstance().getString("agreePravicy")));
        findViewById(R.id.login_btn).setOnClickListener(v -> login());
        findViewById(R.id.login_wx_tv).setOnClickListener(v -> wxLogin());
        // Listens on this action name only, so the sender must broadcast under the same string.
        LocalBroadcastManager.getInstance(this).registerReceiver(wxReceiver, new IntentFilter("wxEntry_Login_message_handle"));
        // With go_wxLogin set to "1" the WeChat request starts at once, still subject to the
        // consent check.
        if ("1".equals(getIntent().getStringExtra("go_wxLogin"))) {
            wxLogin();
        }
    }

    /**
     * Consent is checked before any WeChat call. The request asks for the snsapi_userinfo scope
     * with state "wxlogin", and its answer arrives asynchronously, not through this method.
     */
    private void wxLogin() {
        if (!privacyCb.isChecked()) {
            showToast("请先阅读并同意隐私政策");
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wxlogin";
        api.sendReq(req);
    }

    /**
     * Checks run in order, fields first and consent second, so an empty form reports the missing
     * fields even when consent is also missing.
     */
    private void login() {
        final String name = loginNameEt.getText().toString().trim();
        final String password = passwordEt.getText().toString();
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(password)) {
            showToast("请输入账号和密码");
            return;
        }
        if (!privacyCb.isChecked()) {
            showToast("请先阅读并同意隐私政策");
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("login_name", name).put("password", password);
        } catch (JSONException e) {
            return;
        }
        showProgress();
        ENet.post(Constants.URL("/v2/login"), this, body, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissProgress();
                try {
                    // A body that is not JSON, or one lacking data or user, throws and ends in the
                    // generic failure toast. The whole body is also passed on as login info.
                    onLoggedIn(new JSONObject(response.body()).getJSONObject("data"), response.body(), name, password);
                } catch (JSONException e) {
                    showToast("登录失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgress();
                // messageOf reads the server's message field and falls back to a fixed
                // network-error text.
                showToast(messageOf(response));
            }
        });
    }

    private void onLoggedIn(JSONObject data, String loginInfo, String name, String password) throws JSONException {
        // Read before the consent flag is written below, so it shows whether an earlier login had
        // already stored consent.
        boolean consentedBefore = SPUtils.getInstance().getBoolean("privacy", false);
        HttpUtils.initUser(this, data.getJSONObject("user").toString(), loginInfo);
        // A missing or non-array schedule is stored as the empty array "[]".
        HttpUtils.initSchedule(data.optJSONArray("schedule") == null ? "[]" : data.getJSONArray("schedule").toString());
        // teachingMaterial and achievement are optional; when present they must be arrays or
        // getJSONArray throws.
        if (data.has("teachingMaterial")) {
            SPUtils.getInstance().put("user_teaching_material_code", data.getJSONArray("teachingMaterial").toString());
        }
        if (data.getJSONObject("user").has("achievement")) {
            SPUtils.getInstance().put("HOME_PAGE_ACHIEVEMENT", data.getJSONObject("user").getJSONArray("achievement").toString());
        }
        SPUtils.getInstance().put("user_sn", name);
        SPUtils.getInstance().put("user_pwd", password);
        SPUtils.getInstance().put("privacy", true);
        SPUtils.getInstance().put("agreePravicy", "1");
        SPUtils.getInstance().put("autoLogin_v2", "1");
        if (!consentedBefore) {
            // The push set-up that IArtApplication runs only after consent.
            final Context app = getApplicationContext();
            // Runs on a new thread with the application context, so it holds no reference to this
            // activity, which finishes right after.
            new Thread(() -> IArtApplication.init(app)).start();
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private static String messageOf(Response<String> response) {
        try {
            return new JSONObject(response.body()).getString("message");
        } catch (JSONException | RuntimeException e) {
            return "网络错误";
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the receiver registration from initBindView and cancels requests started with
        // this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wxReceiver);
        ENet.cancelRequest(this);
        super.onDestroy();
    }
}
