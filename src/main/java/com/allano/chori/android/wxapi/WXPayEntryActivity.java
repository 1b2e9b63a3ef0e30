/*
 * Hands WeChat's payment response to the SDK, then finishes at once. Every response becomes a
 * local broadcast on WXEntryActivity.ACTION_LOGIN, carrying paySuccess "1" on success or otherwise
 * payFail with the error code as text.
 */
package com.allano.chori.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's answer to a payment, passed on to the H5 hosts as paySuccess or payFail.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // This reuses the login action, so the receivers registered for sign-in results also hear
        // payment results.
        Intent intent = new Intent(WXEntryActivity.ACTION_LOGIN);
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) intent.putExtra("paySuccess", "1");
        else intent.putExtra("payFail", String.valueOf(resp.errCode));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
