/*
 * Carries calls from an H5 page into native Android features: WeChat login, binding, sharing and
 * payment through the shared IWXAPI, Alipay payment, dialing, opening settings or URLs, saving
 * base64 images to the gallery, and app update checks. Results go back to the page as events
 * through the H5JsEmitter, such as payFinish or payFail from the Alipay handler. The hosting
 * activity must forward permission results to onRequestPermissionsResult so that a dial waiting on
 * the call permission can go ahead. Update checks run in two steps: requestForVersionInfo caches
 * the server's version data in SPUtils, then checkUpdateVersion reads that cache and may offer a
 * download.
 */
package com.galmetec.student.android.activity.h5;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.Constants;
import com.allano.chori.android.activity.h5.WorkIssueVoiceActivity;
import com.allano.chori.android.http.ENet;
import com.allano.chori.android.utils.HttpUtils;
import com.allano.chori.android.utils.MyToastUtil;
import com.allano.chori.android.utils.NoticeUtils;
import com.allano.chori.android.view.UpdateAppPopupWindow;
import com.allano.hechangxing.android.wxapi.PayResult;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class H5CommonNativeBridge {

    private final Activity activity;
    private final H5JsEmitter emitter;
    private final IWXAPI wxApi;
    /**
     * Number saved by callphone so that makePhoneCall can still use it after the permission dialog
     * returns through onRequestPermissionsResult.
     */
    private String pendingPhoneNumber;

    /**
     * Message code that payHandler accepts; any other what value is ignored.
     */
    private static final int SDK_PAY_FLAG = 0;
    private static final String TAG = "H5CommonNativeBridge";
    /**
     * Bound to the main looper so that the toast and the page events run on the UI thread, even
     * though the Alipay result arrives from a worker thread.
     */
    private final Handler payHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only a result posted by alipay carries this flag and a Map; anything else is dropped
            // without an event.
            if (msg.what != SDK_PAY_FLAG || !(msg.obj instanceof Map)) {
                return;
            }
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            String resultStatus = payResult.getResultStatus();
            // Status 9000 emits payFinish. Every other status emits payFail, and 6001 gets a
            // different toast text from the rest.
            if (TextUtils.equals(resultStatus, "9000")) {
                emitter.emitEvent("payFinish", "");
            } else {
                String message = TextUtils.equals(resultStatus, "6001") ? "支付已取消" : "支付未完成";
                Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                emitter.emitEvent("payFail", "");
            }
        }
    };

    public H5CommonNativeBridge(Activity activity, H5JsEmitter emitter, IWXAPI wxApi) {
        this.activity = activity;
        this.emitter = emitter;
        this.wxApi = wxApi;
    }

    /**
     * Starts WeChat authorization on the UI thread. The progress indicator is shown only when the
     * host extends BaseActivity.
     */
    public void wxLogin() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).showProgress();
                }
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // The state value is echoed back with the authorization response, which lets this
                // login request be told apart from bindwx's "mine_auth" request.
                req.state = "wxlogin";
                wxApi.sendReq(req);
            }
        });
    }

    public void bindwx() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "mine_auth";
                wxApi.sendReq(req);
            }
        });
    }

    /**
     * Sends plain text to a WeChat chat session. The same text fills both the text object and the
     * message description, and the transaction tag is fixed.
     */
    public void shareToWx(String content) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = content;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = content;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "21";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * Builds a WeChat PayReq from a JSON object whose keys are the lowercase field names.
     */
    public void wechatPay(String jsonString) {
        try {
            JSONObject payReqResult = new JSONObject(jsonString);
            PayReq request = new PayReq();
            // optString turns a missing key into an empty string, so only malformed JSON reaches
            // the catch and shows the failure toast; missing fields are still sent.
            request.appId = payReqResult.optString("appid");
            request.partnerId = payReqResult.optString("partnerid");
            request.prepayId = payReqResult.optString("prepayid");
            request.packageValue = payReqResult.optString("package");
            request.nonceStr = payReqResult.optString("noncestr");
            request.timeStamp = payReqResult.optString("timestamp");
            request.sign = payReqResult.optString("sign");
            wxApi.sendReq(request);
        } catch (JSONException e) {
            ToastUtils.showShort("请求支付失败！");
        }
    }

    /**
     * Strips quoting from the order string. An empty result fails at once with payFail and never
     * starts the SDK.
     */
    public void alipay(String orderInfoJson) {
        final String orderInfo = unwrapAlipayOrderInfo(orderInfoJson);
        if (TextUtils.isEmpty(orderInfo)) {
            Toast.makeText(activity.getApplicationContext(), "支付参数为空", Toast.LENGTH_SHORT).show();
            emitter.emitEvent("payFail", "");
            return;
        }
        // The environment must be chosen before PayTask is created, because the SDK reads the
        // global setting.
        applyAlipayEnv(orderInfo);
        // payV2 blocks until the user finishes in the Alipay UI, so it runs off the main thread;
        // its result map is handed back through payHandler.
        Thread payThread = new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = payHandler.obtainMessage(SDK_PAY_FLAG, result);
                payHandler.sendMessage(msg);
            }
        });
        payThread.start();
    }

    private static void applyAlipayEnv(String orderInfo) {
        // Debug builds and sandbox orders use the sandbox; every other order switches back to the
        // online environment, so an earlier sandbox order does not carry over.
        boolean sandbox = Constants.isDEBUG() || isAlipaySandboxOrder(orderInfo);
        if (sandbox) {
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
            Log.i(TAG, "Alipay EnvUtils=SANDBOX");
        } else {
            EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
            Log.i(TAG, "Alipay EnvUtils=ONLINE");
        }
    }

    // Orders signed with the sandbox app id (plain or URL-encoded) must run in the sandbox environment
    private static boolean isAlipaySandboxOrder(String orderInfo) {
        if (TextUtils.isEmpty(orderInfo)) {
            return false;
        }
        return orderInfo.contains("app_id=YOUR_ALIPAY_SANDBOX_APP_ID")
                || orderInfo.contains("app_id%3DYOUR_ALIPAY_SANDBOX_APP_ID");
    }

    /**
     * Undoes one level of JSON string quoting. For example, the input "a=\"b\"" with its outer
     * quotes loses them, then \" becomes " to give a="b". Null gives "", and an unquoted input is
     * only trimmed.
     */
    private static String unwrapAlipayOrderInfo(String orderInfoJson) {
        if (orderInfoJson == null) {
            return "";
        }
        String trimmed = orderInfoJson.trim();
        if (trimmed.length() >= 2 && trimmed.startsWith("\"") && trimmed.endsWith("\"")) {
            trimmed = trimmed.substring(1, trimmed.length() - 1);
            // Escaped quotes are replaced before escaped backslashes, and only when the outer
            // quotes were found.
            trimmed = trimmed.replace("\\\"", "\"").replace("\\\\", "\\");
        }
        return trimmed.trim();
    }

    /**
     * Opens this app's system details page, where the user can grant permissions by hand. NEW_TASK
     * lets the settings screen start as its own task.
     */
    public void goPermissionSetting() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    public void openNativeURL(String openUrl) {
        Uri uri = Uri.parse(openUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        activity.startActivity(intent);
    }

    /**
     * If CALL_PHONE is missing, the page is told to show notice "3" and the permission is
     * requested. Dialing then resumes only through onRequestPermissionsResult.
     */
    public void callphone(String phone) {
        pendingPhoneNumber = phone;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            showPermissionNotice("3");
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, REQ_CALL_PHONE);
        } else {
            makePhoneCall();
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call. It does
     * nothing when no number is pending.
     */
    public void makePhoneCall() {
        if (TextUtils.isEmpty(pendingPhoneNumber)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + pendingPhoneNumber);
        intent.setData(data);
        activity.startActivity(intent);
    }

    public void uploadAudio() {
        Intent intent = new Intent(activity, WorkIssueVoiceActivity.class);
        activity.startActivity(intent);
    }

    public void aboutUpdate() {
        checkUpdateVersion();
    }

    /**
     * Fetches version data, caches the "data" object under the key updateData, then runs
     * checkUpdateVersion against that cache.
     */
    public void requestForVersionInfo() {
        String url = Constants.URL("/v1/choir/version");
        ENet.get(url, activity, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Both the HTTP status and the body's own code must be 200. Otherwise nothing is
                // cached and no prompt appears.
                if (response.code() != 200) {
                    return;
                }
                try {
                    JSONObject result = new JSONObject(response.body());
                    if (result.getInt("code") != 200) {
                        return;
                    }
                    JSONObject data = result.getJSONObject("data");
                    SPUtils.getInstance().put("updateData", data.toString());
                    // The check runs on the UI thread because it shows a popup or a toast.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkUpdateVersion();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }

    /**
     * Works only from the cached updateData and makes no network call. With no cache it returns
     * silently.
     */
    public void checkUpdateVersion() {
        String updateData = SPUtils.getInstance().getString("updateData");
        if (StringUtils.isEmpty(updateData)) {
            return;
        }
        try {
            final JSONObject data = new JSONObject(updateData);
            int versionCode = HttpUtils.getAppVersionCode(activity);
            // The server's "code" string is parsed as an int. For example, local 5 and server "7"
            // show the popup, while local 7 and server "7" show the up-to-date toast.
            int serverVersionCode = Integer.parseInt(data.getString("code"));
            if (versionCode < serverVersionCode) {
                final UpdateAppPopupWindow updateAppPopupWindow = new UpdateAppPopupWindow(activity);
                updateAppPopupWindow.setCode("V" + data.getString("version"));
                updateAppPopupWindow.setContent(data.getString("description"));
                updateAppPopupWindow.setUpdateAppListener(new UpdateAppPopupWindow.UpdateAppListener() {
                    @Override
                    public void onYes() throws JSONException {
                        updateAppPopupWindow.dismiss();
                        downloadApk(data.getString("downloadUrl"));
                    }

                    @Override
                    public void onNo() {
                        // Declining clears the global update flag before closing the popup.
                        Constants.IS_UPDATE = false;
                        updateAppPopupWindow.dismiss();
                    }
                });
                // The window behind is dimmed to half opacity while the popup is shown, and the
                // dismiss listener restores full opacity.
                NoticeUtils.setBackgroundAlpha(0.5f);
                updateAppPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                updateAppPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        NoticeUtils.setBackgroundAlpha(1f);
                    }
                });
            } else {
                Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes a base64 data URL, writes it as a JPEG into a folder on external storage, then
     * copies it into the MediaStore gallery.
     */
    public void saveImage(String imageUrl) {
        String[] permissionStorage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int permissionCode = 111;
        File picSaved = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, permissionStorage[0]) != PackageManager.PERMISSION_GRANTED) {
                // After requesting the permission, picSaved stays null, so this call reports
                // failure. The page must call again once access is granted.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionCode);
            } else {
                picSaved = resolveImageSaveDir();
            }
        } else {
            picSaved = resolveImageSaveDir();
        }

        if (picSaved == null || !picSaved.exists()) {
            MyToastUtil.showToast("保存图片失败");
            return;
        }

        // The file name is whatever follows the last "/" in the input string.
        String[] imgArray = imageUrl.split("/");
        String fileName = imgArray[imgArray.length - 1];
        File file = new File(picSaved, fileName);

        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            }

            // A string that does not decode to an image deletes the empty file just created and
            // reports failure.
            Bitmap bitmap = base64ToBitmap(imageUrl);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                // Saving to the folder alone does not add the image to the gallery; onSaveSuccess
                // copies it into MediaStore.
                onSaveSuccess(activity, file);
            } else {
                file.delete();
                MyToastUtil.showToast("保存图片失败");
            }
        } catch (IOException e) {
            file.delete();
            MyToastUtil.showToast("保存图片失败");
            e.printStackTrace();
        }
    }

    /**
     * Returns true only for the call-permission request code. A grant dials the pending number,
     * and any other result shows a toast.
     */
    public boolean onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode == REQ_CALL_PHONE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                makePhoneCall();
            } else {
                ToastUtils.showShort("请打开应用拨打电话权限！");
            }
            return true;
        }
        return false;
    }

    /**
     * Request code matched in onRequestPermissionsResult. It is separate from the "3" notice point
     * sent to the page.
     */
    private static final int REQ_CALL_PHONE = 3;

    /**
     * Skips the event when no emitter was supplied.
     */
    private void showPermissionNotice(String point) {
        if (emitter != null) {
            emitter.emitEvent("showPermissionNotice", point);
        }
    }

    /**
     * Prefers a "chori" folder at the root of external storage and creates it if needed. If that
     * folder still does not exist, it falls back to the app's own external files directory.
     */
    private File resolveImageSaveDir() {
        File picSaved = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "chori");
        if (!picSaved.exists()) {
            picSaved.mkdirs();
        }
        if (!picSaved.exists()) {
            picSaved = activity.getExternalFilesDir(null);
        }
        return picSaved;
    }

    /**
     * Takes the text after the first comma, so "data:image/png;base64,AAAA" decodes "AAAA". Input
     * with no comma, or bad base64, returns null.
     */
    private static Bitmap base64ToBitmap(String base64Data) {
        try {
            byte[] bytes = Base64.decode(base64Data.split(",")[1], Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Inserts a gallery row for the saved file, then streams the file's bytes into the new content
     * URI.
     */
    private static void onSaveSuccess(Context context, File file) {
        ContentResolver localContentResolver = context.getContentResolver();
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("title", file.getName());
        localContentValues.put("_display_name", file.getName());
        localContentValues.put("mime_type", "image/jpeg");
        // date_added is in seconds, while datetaken is in milliseconds.
        localContentValues.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000L));
        localContentValues.put("datetaken", Long.valueOf(System.currentTimeMillis()));
        Uri localUri = localContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localContentValues);
        if (localUri != null) {
            try (OutputStream outputStream = localContentResolver.openOutputStream(localUri)) {
                byte[] bytes = readFileToByteArray(file);
                outputStream.write(bytes);
                MyToastUtil.showToast("保存图片成功");
            } catch (IOException localIOException) {
                // Removes the row already inserted, so the gallery keeps no empty entry after a
                // failed copy.
                localContentResolver.delete(localUri, null, null);
                MyToastUtil.showToast("保存图片失败");
            }
        } else {
            MyToastUtil.showToast("保存图片失败");
        }
    }

    /**
     * Reads the whole file into an array sized by its length.
     */
    private static byte[] readFileToByteArray(File file) throws IOException {
        try (FileInputStream stream = new FileInputStream(file)) {
            byte[] array = new byte[(int) file.length()];
            int offset = 0;
            int numRead;
            // read may return fewer bytes than asked. For example, a 10-byte file read as 6 then 4
            // ends with offset 10.
            while (offset < array.length
                    && (numRead = stream.read(array, offset, array.length - offset)) >= 0) {
                offset += numRead;
            }
            // An end of stream before the array is full means the file shrank while being read.
            if (offset < array.length) {
                throw new IOException("Could not completely read the file " + file.getName());
            }
            return array;
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap. Confirm opens the download URL in
     * a viewer, and cancel ends the app.
     */
    private void downloadApk(String url) {
        new AlertDialog.Builder(activity).setMessage("请下载最新安装包")
                .setCancelable(false)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refusing the download kills the app's own process.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }).show();
    }
}
