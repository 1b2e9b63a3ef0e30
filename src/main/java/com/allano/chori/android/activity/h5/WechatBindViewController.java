/*
 * Links a WeChat identity to an existing account by sending that account's login name and
 * password. The identity arrives as the unionid extra, with a nickname for display. The bind
 * button checks both fields, builds one JSON body and posts it. Success shows a toast and closes
 * the screen. Failure shows a toast and keeps the fields for another try.
 */
package com.allano.chori.android.activity.h5;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.Constants;
import com.allano.chori.android.R;
import com.allano.chori.android.http.ENet;
import com.blankj.utilcode.util.StringUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定微信：binds the WeChat account (extras unionid, nickname) to a student account, given its
 * login name and password.
 */
public class WechatBindViewController extends BaseActivity {
    private EditText loginNameEt;
    private EditText passwordEt;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_wechat_bind;
    }

    @Override
    public void initBindView(Bundle savedInstanceState) {
        setTitle("绑定微信");
        ((TextView) findViewById(R.id.wechat_bind_nickname_tv)).setText(getIntent().getStringExtra("nickname"));
        loginNameEt = findViewById(R.id.wechat_bind_name_et);
        passwordEt = findViewById(R.id.wechat_bind_password_et);
        findViewById(R.id.wechat_bind_btn).setOnClickListener(v -> bind());
    }

    private void bind() {
        // The name is trimmed but the password is used as typed, so spaces in a password are kept.
        String name = loginNameEt.getText().toString().trim();
        String password = passwordEt.getText().toString();
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(password)) {
            showToast("请输入账号和密码");
            return;
        }
        JSONObject body = new JSONObject();
        try {
            // If the unionid extra is missing, put receives null, which org.json treats as
            // removing the key, so the body then has no unionid.
            body.put("unionid", getIntent().getStringExtra("unionid")).put("login_name", name).put("password", password);
        } catch (JSONException e) {
            return;
        }
        ENet.post(Constants.URL("/v2/wechat/bind"), this, body, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                showToast("绑定成功");
                finish();
            }

            @Override
            public void onError(Response<String> response) {
                showToast("绑定失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Requests were started with this activity passed to ENet, and the same object is used to
        // cancel them on destroy.
        ENet.cancelRequest(this);
        super.onDestroy();
    }
}
