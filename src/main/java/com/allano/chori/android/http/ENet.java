package com.allano.chori.android.http;

import android.content.Intent;

import com.allano.chori.android.Constants;
import com.allano.chori.android.activity.login.LoginActivity;
import com.allano.chori.android.utils.IntDialog;
import com.blankj.utilcode.util.ActivityUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 网络请求：the app's requests on top of OkGo. Each request carries a tag (usually the screen) so that
 * cancelRequest(tag) drops it; callbacks arrive on the main thread.
 */
public class ENet {

    public static void get(String url, Object tag, StringCallback callback) {
        OkGo.<String>get(url).tag(tag).execute(callback);
    }

    /** GET with the params as the query. */
    public static void get(String url, Object tag, Map<String, String> params, StringCallback callback) {
        OkGo.<String>get(url).tag(tag).params(params).execute(callback);
    }

    /** POST of a JSON body. */
    public static void post(String url, Object tag, JSONObject body, StringCallback callback) {
        OkGo.<String>post(url).tag(tag).upJson(body).execute(callback);
    }

    /** PUT of a JSON body. */
    public static void put(String url, Object tag, JSONObject body, StringCallback callback) {
        OkGo.<String>put(url).tag(tag).upJson(body).execute(callback);
    }

    /**
     * Uploads files to /v1/assets as one multipart form: type 1 image, 2 audio, 3 video; the files
     * go as data, data1, data2…; the answer maps url, url1… (and cover for a video) to their addresses.
     */
    public static void post(int type, String sidType, List<File> files, Object tag, StringCallback callback) {
        PostRequest<String> request = OkGo.<String>post(Constants.URL("/v1/assets")).tag(tag).params("type", type);
        if (sidType != null) {
            request.params("sidType", sidType);
        }
        for (int i = 0; i < files.size(); i++) {
            request.params(i == 0 ? "data" : "data" + i, files.get(i));
        }
        request.execute(callback);
    }

    public static void cancelRequest(Object tag) {
        OkGo.getInstance().cancelTag(tag);
    }

    /** The pages' goLogin: asks the user to log in again; may be called from any thread. */
    public static void showDialog() {
        com.lzy.okgo.utils.HttpUtils.runOnUiThread(() -> {
            final IntDialog dialog = IntDialog.getInstance();
            dialog.setMessage("登录已失效，请重新登录");
            dialog.setYesOnclickListener("确认", () -> {
                dialog.dismiss();
                ActivityUtils.startActivity(new Intent(ActivityUtils.getTopActivity(), LoginActivity.class));
                ActivityUtils.finishOtherActivities(LoginActivity.class);
            });
            dialog.setNoOnclickListener("取消", dialog::dismiss);
            dialog.show();
        });
    }
}
