package com.allano.chori.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's answer to a sign-in ("wxlogin") or account-binding ("mine_auth") request, passed on to
 * the H5 hosts as a local broadcast: go_login or send_code_for_h5bind with the code, else errMsg.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final String ACTION_LOGIN = "wxEntry_Login_message_handle";
    public static final String ACTION_MINE = "wxEntry_mine_message_handle";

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
        if (!(resp instanceof SendAuth.Resp)) return;
        SendAuth.Resp auth = (SendAuth.Resp) resp;
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        if (auth.errCode != BaseResp.ErrCode.ERR_OK) {
            String why = auth.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "微信登录已取消" : "微信授权失败";
            broadcasts.sendBroadcast(new Intent(ACTION_LOGIN).putExtra("errMsg", why));
        } else if ("mine_auth".equals(auth.state)) {
            // the shells and the user page wait for the bind code on different actions
            broadcasts.sendBroadcast(new Intent(ACTION_LOGIN).putExtra("send_code_for_h5bind", auth.code));
            broadcasts.sendBroadcast(new Intent(ACTION_MINE).putExtra("send_code_for_h5bind", auth.code));
        } else {
            broadcasts.sendBroadcast(new Intent(ACTION_LOGIN).putExtra("go_login", auth.code));
        }
    }
}
