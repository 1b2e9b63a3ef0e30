/*
 * Hosts the app's web interface in an X5 WebView and acts as its native bridge: the activity
 * registers itself as the JavaScript object "$app", and the page calls the @JavascriptInterface
 * methods below. Native results go back to the page only through evaluateJavascript calls into
 * global page functions, which is why much of the work is posted to the UI thread. The bridge
 * covers file choosing and size limits, album video transfer and staged multipart upload,
 * cloud-space downloads recorded in SPUtils, WeChat and Alipay payments, push notices, headset and
 * Bluetooth changes, recording and SoundFont notes. Several flows share state across calls: the
 * static upload callbacks, the three space size limits and the native video staging map. Each flow
 * sets this state before it opens a picker, reads it when the result returns, and clears it
 * afterwards. initBindView must build the audio managers and receivers before initWeb loads the
 * page, and onPageFinished finishes the per-page and one-time setup.
 */
package com.allano.chori.android.activity.h5;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.os.StrictMode.VmPolicy;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.Constants;
import com.allano.chori.android.R;
import com.allano.chori.android.activity.MainActivity;
import com.allano.chori.android.event.WorkPushAssetsEvent;
import com.allano.chori.android.http.ENet;
import com.allano.chori.android.model.ActionItem;
import com.allano.chori.android.utils.Base64ToByteUtils;
import com.allano.chori.android.utils.CommonUtils;
import com.allano.chori.android.utils.HarmonyOsUtils;
import com.allano.chori.android.utils.HttpUtils;
import com.allano.chori.android.utils.MyToastUtil;
import com.allano.chori.android.utils.NoticeUtils;
import com.allano.chori.android.utils.PermissionsConstant;
import com.allano.chori.android.view.SnsPopupWindow;
import com.allano.chori.android.view.UpdateAppPopupWindow;
import com.allano.chori.android.view.core.Recorder;
import com.allano.hechangxing.android.wxapi.PayResult;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushAliasCallback;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.galmetec.student.android.activity.h5.AudioManager.PlayAudioManager;
import com.galmetec.student.android.activity.h5.AudioManager.PreloadCallback;
import com.galmetec.student.android.activity.h5.AudioRecorder;
import com.galmetec.student.android.activity.h5.H5JsEmitter;
import com.galmetec.student.android.activity.h5.X5H5JsEmitter;
import com.galmetec.student.android.utils.notification.NotificationPrompt;
import com.galmetec.student.android.utils.notification.NotificationUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chori Android Webview
 */
public class NewH5Activity extends BaseActivity implements SnsPopupWindow.OnItemClickListener, PopupWindow.OnDismissListener {

    static {
        // Loads the JNI library when the class is first initialised, before any native method
        // below can be called; if the library cannot be found, class initialisation fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    // 加载 SoundFont 音色文件（.sf2）
    public native void loadSoundfontFile(String path);

    // 加载第二个 SoundFont 音色文件（.sf2）
    public native void loadSoundfontFile2(String path);

    // 播放音符
    public native void playSoundfont(int key, int channel, float gain);

    // 重新加载音色（切换音色用）
    public native void reLoadSoundfontFile(String path);

    // 重新加载第二个音色
    public native void reLoadSoundfontFile2(String midiFilePath);

    public native void clean();

    /**
     * Plays one note from the page through the native SoundFont engine. Arguments are passed
     * unchanged to playSoundfont, so key, channel and gain must be in the range the native side
     * expects.
     */
    @JavascriptInterface
    public void fluidsynth_noteOn(int key, int instrumentChannel, float gain) {
        // Each note gets its own new thread, so the bridge call returns at once. Notes fired in
        // quick succession are not ordered relative to each other.
        new Thread(new Runnable() {
            @Override
            public void run() {
                playSoundfont(key, instrumentChannel, gain);
            }
        }).start();
    }

    /**
     * Chrome client for the page: it decides page permission requests, swaps the layout for
     * fullscreen video, and sends file-input requests to the popup or the system picker. The
     * choice result reaches the WebView later through mUploadMessage or mUploadMessageLollipop.
     */
    private class InsideWebChromeClient extends WebChromeClient {

        /**
         * State kept between onShowCustomView and onHideCustomView: the fullscreen view, the
         * WebView it replaced, and the X5 callback to notify when fullscreen ends.
         */
        View myVideoView;
        View myNormalView;
        IX5WebChromeClient.CustomViewCallback callback;
        /**
         * Decides on the page's camera or microphone request by its origin: an origin on the app's
         * server receives the request, any other is refused.
         */
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // 只允许本应用服务器上的网页使用所申请的权限（摄像头、麦克风）
            if (Constants.isServerUrl(String.valueOf(request.getOrigin()))) {
                // Grants every resource the page requested, not a subset.
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        }

        /**
         * Enters fullscreen video by putting the video view in the WebView's own parent in place
         * of the WebView. The WebView is held in myNormalView so onHideCustomView can put it back.
         */
        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            FrameLayout wv = findViewById(R.id.wv_make_work);
            ViewGroup vg = (ViewGroup) wv.getParent();
            // The WebView is removed first so the video view can take its place in the same
            // parent.
            vg.removeView(wv);
            vg.addView(view);
            myVideoView = view;
            myNormalView = wv;
            callback = customViewCallback;
        }

        /**
         * Leaves fullscreen: X5 is told the custom view is hidden, then the video view is replaced
         * by the saved WebView in the same parent.
         */
        @Override
        public void onHideCustomView() {
            if (null != callback) {
                // The callback is nulled right after use, so a repeated hide does not notify X5 a
                // second time.
                callback.onCustomViewHidden();
                callback = null;
            }
            if (myVideoView != null) {
                ViewGroup vg = (ViewGroup) myVideoView.getParent();
                vg.removeView(myVideoView);
                vg.addView(myNormalView);
            }
        }

        // For Android > 4.1.1
        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            // Single-Uri callback for older WebView versions. The bottom popup lets the user
            // choose camera or album, and the chosen file comes back through the EventBus handler
            // getPath.
            mUploadMessage = valueCallback;
            popupWindow.showAtLocation(flMain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

        /**
         * Handles an <input type=file>. If the page URL fragment carries "filechooser=" followed
         * by URL-encoded JSON, the JSON "type" picks the route: image, file, camera or audio.
         * Otherwise the popup is shown based on the first accept type. Returning true means the
         * WebView waits until mUploadMessageLollipop receives a value.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {

            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            // The options are read from the fragment of the current page URL, not from the input
            // element, so the page must change its fragment before it opens the chooser.
            String fragment = Uri.parse(webView.getUrl()).getFragment();

            JSONObject jsonExtra = new JSONObject();

            // Example: fragment "tab=2&filechooser=%7B%22type%22%3A%22file%22%7D" decodes to
            // {"type":"file"}. The substring runs to the end of the fragment, so "filechooser="
            // has to be its last part.
            if (fragment != null && fragment.contains("filechooser=")) {

                // The popup keeps the first accept type so that onItemClick can choose image or
                // video mode.
                popupWindow.setResType(acceptTypes[0]);
                try {
                    int prefixLength = "filechooser=".length();
                    int index = fragment.indexOf("filechooser=");
                    if (index >= 0) {
                        int jsonStartIndex = index + prefixLength;
                        // Everything after the prefix is treated as one URL-encoded JSON document.
                        // A parse failure lands in the outer catch, and the callback is still
                        // stored below.
                        String encodedJson = fragment.substring(jsonStartIndex);
                        String decodedJson = URLDecoder.decode(encodedJson, "UTF-8");
                        JSONObject jsonObject = new JSONObject(decodedJson);
                        jsonExtra = jsonObject;
                        // Any earlier limits are replaced by the "spaceUploadLimits" in this JSON,
                        // or cleared when it has none. onActivityResult and getPath check picks
                        // against them.
                        applySpaceUploadLimitsFromExtraParams(jsonObject);
                        String jsonType = jsonObject.optString("type", "");

                        // Image route: the popup shows storage permission notice "0" and runs its
                        // storage permission flow.
                        if (jsonType.equals("image")) {
                            popupWindow.permissionNotice("0");
                            popupWindow.andStoragePermission();

                        } else if (jsonType.equals("file")) {

                            // File route: opens the system document picker. The result arrives in
                            // onActivityResult with REQUEST_FILE_CODE, where the size limits are
                            // checked.
                            Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            fileIntent.addCategory(Intent.CATEGORY_OPENABLE);

                            if (acceptTypes != null && acceptTypes.length > 0) {
                                // 将扩展名转换为对应的 MIME 类型
                                List<String> mimeTypes = new ArrayList<>();
                                for (String extType : acceptTypes) {
                                    if (".wav".equals(extType)) {
                                        mimeTypes.add("audio/wav");
                                        mimeTypes.add("audio/x-wav");
                                        mimeTypes.add("audio/wave");
                                        mimeTypes.add("audio/x-pn-wav");
                                        continue;
                                    }
                                    String mimeType = getMimeTypeFromExtension(extType);
                                    if (mimeType != null) {
                                        mimeTypes.add(mimeType);
                                    }
                                }

                                // One MIME type can be set as the intent type directly;
                                // EXTRA_MIME_TYPES is needed only when there are several.
                                if (mimeTypes.size() == 1) {
                                    // 只有一种 MIME 类型，直接设置
                                    fileIntent.setType(mimeTypes.get(0));
                                } else if (mimeTypes.size() > 1) {
                                    // 多种 MIME 类型，设置 */* 并限制具体类型
                                    fileIntent.setType("*/*");
                                    fileIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]));
                                } else {
                                    // MIME 转换失败，使用通用类型
                                    fileIntent.setType("*/*");
                                }
                            } else {
                                // 未指定文件类型，使用通用类型
                                fileIntent.setType("*/*");
                            }

                            // Single selection only, matching onActivityResult, which reads just
                            // data.getData().
                            fileIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                            // The picker is started through the WebView's context, which is this
                            // activity, so the result comes back to this class's onActivityResult.
                            try {
                                ((Activity) webView.getContext()).startActivityForResult(Intent.createChooser(fileIntent, "请选择文件"), REQUEST_FILE_CODE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                mUploadMessageLollipop = null;
                            }
                        } else if (jsonType.equals("camera")) {
                            // accept 含 video 时开放摄像头录制；也可由 JSON 的 allowVideo 显式控制
                            mPendingAllowCameraVideoFromFileChooser = jsonObject.optBoolean("allowVideo", false);
                            if (acceptTypes != null) {
                                for (String at : acceptTypes) {
                                    if (at != null && at.toLowerCase().contains("video")) {
                                        mPendingAllowCameraVideoFromFileChooser = true;
                                        break;
                                    }
                                }
                            }
                            // Camera route: permission notice "1", then the popup's camera
                            // permission flow.
                            popupWindow.permissionNotice("1");
                            popupWindow.andCameraPermission();
                        } else if (jsonType.equals("audio")) {
                            // Audio route: opens the voice screen, which reports its file through
                            // a WorkPushAssetsEvent.
                            uploadAudio();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The callback is stored on every fragment route, including after a parse error,
                // and true is returned so the WebView waits for it.
                mUploadMessageLollipop = valueCallback;
                return true;
            }
            //选择文件类型 accept = "*"; accept = "image/*"; accept = ".xml,.java"
            if (acceptTypes != null && acceptTypes.length != 0) {
                // Plain inputs: the popup offers camera or album. onDismiss answers the callback
                // with null if the user closes the popup without picking.
                popupWindow.setResType(acceptTypes[0]);
                popupWindow.showAtLocation(flMain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                mUploadMessageLollipop = valueCallback;
                return true;
            } else {
                // With no accept types the chooser is refused. Returning false leaves the WebView
                // to handle the input itself, and no callback is kept.
                ToastUtils.showShort("types is empty!");
            }
            return false;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage message) {
            return super.onConsoleMessage(message);
        }
    }

    /**
     * Root container; the file popups are anchored to its bottom.
     */
    @BindView(R.id.fl_main)
    FrameLayout flMain;
    @BindView(R.id.full_video)
    FrameLayout fullVideo;
    @BindView(R.id.wv_make_work)
    WebView wvMakeWork;

    /**
     * Bottom sheet with camera and album entries, used by both chooser paths. This activity is its
     * item listener and dismiss listener.
     */
    private SnsPopupWindow popupWindow;
    /**
     * Local-broadcast action carrying a push notice's title, content and extra. MessageReceiver
     * listens for it.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.umengpush.MESSAGE_RECEIVED_ACTION";
    private static final String MIME_TYPE = "audio/mpeg";
    /**
     * Pending WebView file callbacks. They are static, so they are shared by every instance of
     * this activity. Each is set back to null after it receives a value or null.
     */
    private static ValueCallback<Uri> mUploadMessage;
    private static ValueCallback<Uri[]> mUploadMessageLollipop;

    private MessageReceiver mMessageReceiver;

    /**
     * Recorder whose finished file is sent to the page by the callback field near the end of the
     * class.
     */
    Recorder recorder;
    /**
     * exitRecord sets this to false to drop the next finished recording; callback.onFinish sets it
     * back to true.
     */
    private boolean isUploadAudio = true;
    private String STR_SUBTECT = "";
    private boolean syncFlag = false;
    /**
     * Push notice JSON waiting for the page. The empty string means nothing is pending.
     * handleNotice fills it and passNoticeToH5 sends and clears it.
     */
    private String pushNoticeContent = "";

    private PlayAudioManager playAudioManager;
    private AudioRecorder audioRecorder;
    private H5JsEmitter h5JsEmitter;
    private String tempSoundfontPath;
    /**
     * Set to true by the first onPageFinished and not reset in this class. Before that, notices
     * and shared files are held back or delayed.
     */
    private Boolean webviewIsFinishLoading = false;
    public boolean isFirst = false;

    /**
     * True when the activity was launched with an ACTION_VIEW intent that has data. onPageFinished
     * sends that file once the page can receive it, then clears the flag.
     */
    private boolean pendingExternalViewIntent = false;
    /**
     * Request code for the system file picker opened by the "file" route of onShowFileChooser.
     */
    private static int REQUEST_FILE_CODE = 24;
    private static final int REQUEST_VIDEO_LIBRARY_CODE = 25;

    private static final int REQUEST_SPACE_ALBUM_VIDEO_CODE = 26;

    /** 与 JS `onSpaceNativeVideoCaptureProcessing` 对齐 */
    private static final String JS_SPACE_VIDEO_CAPTURE_PROCESSING =
        "javascript:typeof window.onSpaceNativeVideoCaptureProcessing==='function'&&window.onSpaceNativeVideoCaptureProcessing(%s)";

    /** 云盘预览：nativeVideoId -> 本地视频路径 */
    private final Map<String, String> spaceNativeVideoStaging = new ConcurrentHashMap<>();

    /** 相册视频分块传给 WebView 时每块的字节数 */
    private static final int ALBUM_VIDEO_CHUNK_BYTES = 192 * 1024;

    /**
     * Cancel flag for album video transfers. It is volatile because the bridge thread sets it
     * while a worker thread reads it between chunks.
     */
    private volatile boolean spaceAlbumVideoBlobCancelled;

    /** 文件选择器唤起相机时是否允许录制视频 */
    private boolean mPendingAllowCameraVideoFromFileChooser = false;

    /** 云盘/空间上传大小上限，0 表示不限制 */
    private long spacePickerImgMaxBytes = 0L;
    /**
     * Space upload limits in bytes, with 0 meaning unlimited. They are set from page JSON before a
     * picker opens, checked when its result returns, and cleared after each outcome so they do not
     * carry over to a later pick.
     */
    private long spacePickerVideoMaxBytes = 0L;
    private long spacePickerFileMaxBytes = 0L;

    // 处理消息接收的方法
    public void handleNotice(Intent intent) {
        // Turns a notice intent's extras into {"title","content","extra"}. The "extra" value may
        // be real JSON, empty, or a map-style string such as "{a=1, b=2}", which becomes
        // {"a":"1","b":"2"}. An intent with no extras leaves the pending notice as it was.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            try {
                // 提取通知内容和标题
                String title = extras.getString("title");
                String content = extras.getString("content");

                // 提取 extra 部分并转换为 JSONObject
                String extra = extras.getString("extra");
                JSONObject extraJson;
                // The string must start with "{" or "[" and parse completely to take this branch.
                if (isValidJson(extra)) {
                    // 如果 extra 是合法的 JSON 字符串，直接解析
                    extraJson = new JSONObject(extra);
                } else if (TextUtils.isEmpty(extra)) {
                    // 如果 extra 为空字符串，初始化为空 JSONObject
                    extraJson = new JSONObject();
                } else {
                    // 如果 extra 无效，构建一个解析过程
                    Map<String, String> extraMap = new HashMap<>();
                    // Map-style text is accepted only when it is wrapped in braces. Any other text
                    // produces an empty extra object.
                    String cleanedExtra = extra.trim();
                    // 检查 extra 是否以括号包围，简单处理常见的键值对格式
                    if (cleanedExtra.length() >= 2 && cleanedExtra.startsWith("{") && cleanedExtra.endsWith("}")) {
                        // 去掉最外层括号，然后按逗号分割，再按 `=` 分割
                        String content2 = cleanedExtra.substring(1, cleanedExtra.length() - 1);
                        // Pairs are split on ", " with the space, as Map.toString writes them.
                        // Example: "{k=v, n=2}" gives "k=v" and "n=2".
                        String[] pairs = content2.split(", ");
                        for (String pair : pairs) {
                            // A pair must split into exactly two parts. "a=b=c" or a pair with no
                            // "=" is dropped.
                            String[] keyValue = pair.split("=");
                            if (keyValue.length == 2) {
                                extraMap.put(keyValue[0], keyValue[1]);
                            }
                        }
                    }
                    // 将提取的键值对转换为 JSONObject
                    extraJson = new JSONObject(extraMap);
                }

                // 构造最终的 JSON 格式通知数据
                JSONObject pushNoticeContentJSON = new JSONObject();
                // All values from the map-style route are strings. A new notice replaces one not
                // yet delivered, so only the latest is kept.
                pushNoticeContentJSON.put("title", title);
                pushNoticeContentJSON.put("content", content);
                pushNoticeContentJSON.put("extra", extraJson);

                // 保存到全局变量中
                pushNoticeContent = pushNoticeContentJSON.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // 辅助方法，用于判断字符串是否是合法的 JSON
    public static boolean isValidJson(String jsonString) {
        // Only the first non-blank character and a full parse are checked. For example, " [1,2]"
        // passes and "abc" fails without any parse.
        if (TextUtils.isEmpty(jsonString)) {
            return false;
        }
        // The string is trimmed so leading whitespace does not hide the first bracket.
        String trimmedString = jsonString.trim();
        try {
            if (trimmedString.startsWith("{")) {
                new JSONObject(trimmedString);
            } else if (trimmedString.startsWith("[")) {
                new JSONArray(trimmedString);
            } else {
                return false;
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }


    // 用于验证和传递通知内容
    public void passNoticeToH5() {
        // Sends the buffered notice to the page's pushNotification function. JSONObject.quote
        // turns the JSON text into a JS string literal, so the page receives a string, not an
        // object.
        if (!pushNoticeContent.equals("")) {
            // 通过 JavaScript 接口将通知内容传递给 H5
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The JS call runs on the UI thread because evaluateJavascript must be
                        // called there.
                        wvMakeWork.evaluateJavascript("javascript:pushNotification(" + JSONObject.quote(pushNoticeContent) + ")", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                // 不用操作
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The buffer is cleared as soon as the call is posted, so a later call has nothing to
            // resend.
            pushNoticeContent = "";
        }
    }
    // 创建一个 CustomMessageReceiver 类来处理接收到的消息
    public class MessageReceiver extends BroadcastReceiver {

        /**
         * Stores the incoming notice. It is sent at once only after the page has loaded; otherwise
         * the delayed passNoticeToH5 in onPageFinished sends it.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                handleNotice(intent);
                // Until the first page load finishes, the notice only waits in the buffer.
                if (NewH5Activity.this.webviewIsFinishLoading) {
                    passNoticeToH5();
                }
            } else {
                Log.d("", "");
            }
        }
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_exam_h5;
    }

    private static final int SDK_PAY_FLAG = 0;

    /**
     * Main-thread handler that gets the Alipay result from the pay worker thread. The page is told
     * on the thread that owns the WebView.
     */
    @SuppressWarnings("deprecation")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int flag = msg.what;
            // A "flag" entry in the message data overrides msg.what. The pay thread sets only
            // what, so SDK_PAY_FLAG is used.
            if (msg.getData() != null && msg.getData().containsKey("flag")) {
                flag = msg.getData().getInt("flag");
            }
            switch (flag) {
                case SDK_PAY_FLAG: {
                    // Anything other than a result map is ignored, so the page gets no callback
                    // for it.
                    if (!(msg.obj instanceof Map)) {
                        break;
                    }
                    @SuppressWarnings("unchecked")
                    Map<String, String> raw = (Map<String, String>) msg.obj;
                    PayResult payResult = new PayResult(raw);
                    String resultStatus = payResult.getResultStatus();
                    String memo = payResult.getMemo();
                    Log.i("NewH5Activity", "Alipay resultStatus="
                        + resultStatus + ", memo=" + memo);
                    // Only resultStatus "9000" counts as paid. Every other value, including null,
                    // goes to notifyH5PayFail, which gives "6001" its own toast text.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        notifyH5PayFinish();
                    } else {
                        notifyH5PayFail(resultStatus);
                    }
                    break;
                }
                default:
                    break;

            }
        }
    };

    /**
     * Static flag that onResume and onPause keep up to date, readable from outside the activity.
     */
    public static boolean isForeground = false;
    private IWXAPI api;//微信api

    /**
     * Shows a one-button dialog on the main thread, posting to it when called from another thread.
     * Nothing is shown for a finishing or destroyed activity or a null context, and a null message
     * is shown as empty text.
     */
    private static void showAlert(final Context ctx, final String info, final DialogInterface.OnClickListener listener) {
        if (ctx == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (ctx instanceof Activity) {
                    Activity activity = (Activity) ctx;
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                }
                new AlertDialog.Builder(ctx).setMessage(info == null ? "" : info).setPositiveButton("确定", listener).setCancelable(true).show();
            }
        };
        // Runs inline when already on the main looper, so a main-thread call shows the dialog
        // before it returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Registers one receiver for wired-headset plug events and Bluetooth ACL connect and
     * disconnect. Both are routed to onAudioDeviceChanged, and onDestroy unregisters the receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化 BroadcastReceiver
        headsetPlugReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                    // The state extra defaults to -1 when it is missing, and that matches neither
                    // case, so the event is ignored.
                    int state = intent.getIntExtra("state", -1);
                    switch (state) {
                        case 0:
                            Log.d(TAG, "Headset unplugged");
                            onAudioDeviceChanged(false, "headset"); // 断开有线耳机
                            break;
                        case 1:
                            Log.d(TAG, "Headset plugged in");
                            onAudioDeviceChanged(true, "headset"); // 有线耳机已插入
                            break;
                    }
                } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action) ||
                        BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    // ACL events with no device extra are ignored.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                            Log.d(TAG, "Bluetooth device connected: " + device.getName());
                            onAudioDeviceChanged(true, "bluetooth"); // 蓝牙已连接
                        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                            Log.d(TAG, "Bluetooth device disconnected: " + device.getName());
                            onAudioDeviceChanged(false, "bluetooth"); // 蓝牙断开
                        }
                    }
                }
            }
        };

        // 注册 BroadcastReceiver
        IntentFilter filter = new IntentFilter();
        // One filter covers both sources, so a single receiver handles every device change.
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(headsetPlugReceiver, filter);
    }

    /**
     * Registers MessageReceiver on the local broadcast manager for MESSAGE_RECEIVED_ACTION.
     * onDestroy unregisters it.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);

    }

    private static final int DETECTION_THRESHOLD = 2000; // 2000 毫秒的阈值（可调整）
    private long startTime;

    private Runnable playAudioRunnable;
    private BroadcastReceiver headsetPlugReceiver;
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    private boolean isHeadsetConnected = false;

    /**
     * Reacts to a headset or Bluetooth change. When Bluetooth connects, recording is forced back
     * to the phone microphone. The speaker is turned on when no A2DP or wired output is active,
     * and the page is told through headsetDeviceChanged. Uses audioManager and audioRecorder from
     * initBindView.
     */
    private void onAudioDeviceChanged(boolean isConnected, String deviceType) {
        // Only the Bluetooth connect case changes the microphone. Wired headsets and disconnects
        // leave it as it is.
        if (isConnected && deviceType.equals("bluetooth")) {
            audioRecorder.forceUsePhoneMicrophone(this);
        }

        // 设置音频输出到手机还是耳机
        if (audioManager.isBluetoothA2dpOn() || audioManager.isWiredHeadsetOn()) {
            Log.d(TAG, "音频输出到耳机");
            // 如果蓝牙或者有线耳机已连接，则输出到耳机
        } else {
            Log.d(TAG, "音频输出到手机扬声器");
            // 否则输出到手机扬声器
            audioManager.setSpeakerphoneOn(true);
        }
        Log.d(TAG, "Audio device changed: " + (isConnected ? "connected" : "disconnected") + " - " + deviceType);
        // The page is told about every change. It can ask for details with nativeHeadsetCheck or
        // nativeAskBlueToothConect.
        wvMakeWork.evaluateJavascript("javascript:headsetDeviceChanged()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                // 不用操作
            }
        });

    }
    private static final String TAG = "HeadsetDetector";

    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL_COUNT = 2;
    /**
     * Minimum stereo 16-bit playback buffer at 44100 Hz, worked out once at class initialisation.
     */
    private static final int BUFFER_SIZE = AudioTrack.getMinBufferSize(
            SAMPLE_RATE,
            AudioFormat.CHANNEL_OUT_STEREO,
            AudioFormat.ENCODING_PCM_16BIT
    );

    /**
     * Minimum mono 16-bit recording buffer at the same sample rate.
     */
    private static final int RECORD_BUFFER_SIZE = AudioRecord.getMinBufferSize(
            SAMPLE_RATE,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT
    );
    /**
     * Rough output latency probe: writes a 500 ms, 1 kHz mono tone, then loops until the playback
     * head has passed every sample. The logged figure runs from the start of the write to that
     * point, so it includes the tone's own length.
     */
    public static void estimateBluetoothLatency() {
        short[] toneData = generateSineWave(TEST_FREQUENCY, DURATION_MS);

        AudioTrack audioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                BUFFER_SIZE,
                AudioTrack.MODE_STREAM
        );

        audioTrack.play();

        // Timing starts before the write. In MODE_STREAM the write blocks while the buffer fills,
        // so that time is counted too.
        long startTime = SystemClock.elapsedRealtimeNanos();
        audioTrack.write(toneData, 0, toneData.length);

        long latency = 0;
        long currentPlaybackTime;

        // Busy-wait on the calling thread. For 500 ms the loop ends once the head position reaches
        // 22050 frames.
        while (audioTrack.getPlaybackHeadPosition() < toneData.length) {
            currentPlaybackTime = SystemClock.elapsedRealtimeNanos();
            latency = (currentPlaybackTime - startTime) / 1_000_000;
        }

        Log.d("BluetoothLatency", "Estimated Bluetooth Latency: " + latency + " ms");

        audioTrack.stop();
        audioTrack.release();
    }

    /**
     * Builds a full-scale sine wave. Example: 500 ms at 44100 Hz gives 22050 samples, advancing
     * 2π×1000/44100 ≈ 0.1425 radians per sample for a 1 kHz tone.
     */
    private static short[] generateSineWave(int frequency, int durationMs) {
        int sampleRate = SAMPLE_RATE;
        // The multiplication is done in int, so durations above about 48695 ms overflow before the
        // division.
        int numSamples = durationMs * sampleRate / 1000;
        short[] samples = new short[numSamples];
        double increment = 2.0 * Math.PI * frequency / sampleRate;

        for (int i = 0; i < numSamples; i++) {
            // Scaling by Short.MAX_VALUE keeps each sample within the 16-bit range, since sin
            // stays in [-1, 1].
            samples[i] = (short) (Math.sin(i * increment) * Short.MAX_VALUE);
        }
        return samples;
    }
    private static final int DURATION_MS = 500;
    private static final int TEST_FREQUENCY = 1000;
    private static final int TEST_TONE_FREQUENCY = 1000;

    /**
     * Setup order matters. The audio managers, receivers and buffered notice are prepared first,
     * and initWeb then loads the page. Objects that the page's first bridge calls may use must
     * exist before that point, and audioRecorder is created again in onPageFinished if it is still
     * null.
     */
    @Override
    public void initBindView(Bundle savedInstanceState) {
        playAudioManager = new PlayAudioManager(this);// 音频管理
        recorder = new Recorder(callback, this);
        this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        registerMessageReceiver();  // used for receive msg
        handleNotice(getIntent());// 首次因为h5没加载完成，页面没监听这个方法，所以需要等待h5加载完成再调用此方法。把通知信息放到全局变量中
        Intent viewIntent = getIntent();
        // Remembers a launch intent that opens a file, so onPageFinished can send it once the page
        // can receive it.
        pendingExternalViewIntent = viewIntent != null
            && Intent.ACTION_VIEW.equals(viewIntent.getAction())
            && viewIntent.getData() != null;
        // 设置窗口背景透明
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        showProgress();
        getTitleLayout().setVisibility(View.GONE);// 隐藏标题栏
        // Registers getPath as a subscriber for files coming back from the camera, album and voice
        // screens. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Audio routing is set before the page loads so that the first playback uses the speaker.
        configureAudioSession();
        initWeb();
        h5JsEmitter = new X5H5JsEmitter(wvMakeWork);
        audioRecorder = new AudioRecorder(this, h5JsEmitter);
        if (Constants.isDEBUG()) {
            // 调试环境使用支付宝沙箱
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        }
        // Must run before wxLogin, bindwx, shareToWx or WechatPay, which all use api.
        regToWx();
        // 注册接受广播的Receiver
        IntentFilter intentFilter = new IntentFilter("wxEntry_Login_message_handle");
        // Receives WeChat login, bind and payment results from the WeChat entry screen as a local
        // broadcast; mReceiver turns them into page calls.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Forces normal mode and the speaker and turns off Bluetooth SCO and A2DP routing. It runs
     * once at setup; later device events through onAudioDeviceChanged only turn the speaker on.
     */
    private void configureAudioSession() {
        audioManager.setMode(AudioManager.MODE_NORMAL); // 保持正常音频模式
        audioManager.setSpeakerphoneOn(true); // 强制使用扬声器

        // 断开蓝牙SCO
        if (audioManager.isBluetoothScoOn()) {
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
        }

        // A2DP is switched off only if it is on.
        if(audioManager.isBluetoothA2dpOn()){
            audioManager.setBluetoothA2dpOn(false);
        }
    }

    /**
     * Copies an asset into private storage as "tmp_<name>" so the native loader gets a real file
     * path. MODE_PRIVATE overwrites any earlier copy, so repeated calls return the same path.
     */
    private String copyAssetToTempFile(String assetName) throws IOException {
        try (InputStream is = getAssets().open(assetName)) {
            String tempFileName = "tmp_" + assetName;
            // Streams in 4 KB blocks; both streams are closed by try-with-resources, also on
            // failure.
            try (FileOutputStream fos = openFileOutput(tempFileName, MODE_PRIVATE)) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, read);
                }
            }
            // The returned path points to the files directory, where openFileOutput wrote the
            // copy.
            return getFilesDir() + "/" + tempFileName;
        }
    }

    // 设备信息，以 JSON 字符串形式提供给 H5
    public static String getDeviceInfoAndroid() {
        // Returns {"device":"...","os":"android<release>"}. Example: manufacturer "Brand" with
        // model "X1" gives "Brand X1", while model "Brand X1" is used as it is because it already
        // starts with the manufacturer.
        String manufacturer = Build.MANUFACTURER; // 设备品牌
        String model = Build.MODEL;               // 设备型号
        String os = "android" + Build.VERSION.RELEASE;   // 系统版本

        // 拼接设备名称
        String deviceName;
        // The prefix test ignores case, so "brand x1" under manufacturer "Brand" is not doubled.
        if (model != null && manufacturer != null &&
                !model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            deviceName = manufacturer + " " + model; // 品牌 + 型号
        } else if (model != null) {
            deviceName = model; // 型号中已包含品牌
        } else {
            deviceName = "unknown"; // fallback
        }

        // 避免出现 null
        if (deviceName == null) deviceName = "unknown";

        // 返回 JSON 字符串
        return "{"
                + "\"device\":\"" + escapeJson(deviceName) + "\","
                + "\"os\":\"" + escapeJson(os) + "\""
                + "}";
    }

    // 简单转义函数（防止引号破坏 JSON）
    private static String escapeJson(String s) {
        // Escapes only backslashes and double quotes, which is enough for the two string values
        // built above. Null becomes an empty string.
        if (s == null) return "";
        // Backslashes are escaped first so the backslashes added for quotes are not doubled.
        // Example: a"b\c becomes a\"b\\c.
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Configures and loads the WebView: popup, navigation client, chrome client, settings, the
     * "$app" bridge, then the URL. The URL is loaded last so every handler is in place before the
     * first page event.
     */
    private void initWeb() {

        WebView.setWebContentsDebuggingEnabled(true);
        // The popup holds this activity and reports item clicks and dismissal back to onItemClick
        // and onDismiss.
        popupWindow = new SnsPopupWindow(this);
        popupWindow.setH5mineH5Activity(this);
        popupWindow.setmItemClickListener(this);
        popupWindow.setOnDismissListener(this);

        // The start URL is always Constants.WEB_URL; the intent is not read.
        String url = initH5URL(getIntent());
        wvMakeWork.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any TLS certificate error cancels the request, so the page does not load.
                sslErrorHandler.cancel();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // 本应用的页面在这里打开；其他网站交给系统浏览器，不带本应用的 JS 接口
                if (Constants.isServerUrl(s)) {
                    webView.loadUrl(s);
                } else {
                    CommonUtils.openOutside(NewH5Activity.this, s);
                }
                // Returning true for both branches means this code handles every navigation and
                // the WebView never follows a link on its own.
                return true;
            }

            // Runs after every page load, including in-page navigations that reload. One-time work
            // is guarded by _isFinishLoadFont and the three-load counter below.
            @Override
            public void onPageFinished(WebView webView, String s) {
                NewH5Activity.this.webviewIsFinishLoading = true;
                // The launch file is sent only once: the flag is cleared before handleIntent runs.
                if (NewH5Activity.this.pendingExternalViewIntent) {
                    NewH5Activity.this.pendingExternalViewIntent = false;
                    NewH5Activity.this.handleIntent(NewH5Activity.this.getIntent());
                }

                login();// 告诉h5平台，即ios还是Android
                dismissProgress();

                // Creates the recorder again if it is missing, bound to a new emitter on the same
                // WebView.
                if (audioRecorder == null) {
                    h5JsEmitter = new X5H5JsEmitter(wvMakeWork);
                    audioRecorder = new AudioRecorder(NewH5Activity.this, h5JsEmitter);
                }
                super.onPageFinished(webView, s);
                // Waits 2 seconds on the main thread before sending any buffered push notice, so
                // the page's scripts can register pushNotification first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        passNoticeToH5();// 页面加载完成后，等待2秒，再去判断是否有通知内容传递给H5。防止h5内部逻辑没加载完成前就传参导致失败
                    }
                }, 2000);
                // Both SoundFonts are loaded once. The version check and keyboard listener sit in
                // the same guard, so they run whenever this block runs.
                if (!_isFinishLoadFont) {

                    try {
                        // 加载音色文件（如钢琴）
                        String tmpPath = copyAssetToTempFile("Acoustic_Grand_Piano.sf2");
                        // The native engine needs file paths, so each asset is copied out before
                        // loading. A copy failure leaves the flag false and the block runs again
                        // on the next page load.
                        loadSoundfontFile(tmpPath);

                        // 加载第二个音色文件
                        String midiPath = copyAssetToTempFile("Woodblocks.sf2");
                        loadSoundfontFile2(midiPath);
                        _isFinishLoadFont = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        _isFinishLoadFont = false;
                    }

                    // Fetches update info from the server; checkUpdateVersion may then show the
                    // update popup.
                    requestForVersionInfo();
                    listenKeyboardChange();
                }
                // Counter capped at 3: the page is told status bar height, native recording
                // support, version, device info and Gecko decision on the first three loads only.
                if (_pageFirstLoadFinsh < 3) {// 前三次页面加载完成时同步信息给H5
                    _pageFirstLoadFinsh++;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wvMakeWork.evaluateJavascript("javascript:setStatusBarHeight()", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                }
                            });// 获取状态栏高度,然后修改页面的padding-top值

                            wvMakeWork.evaluateJavascript("javascript:syncSupportNativeRecord('1')", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                }
                            });// 告诉H5页面支持原生录音

                            // 告诉H5，当前App的版本号，方便Web端做兼容
                            try {
                                PackageManager packageManager = getApplicationContext().getPackageManager();
                                // 获取包的信息
                                PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                                // 输出版本名称
                                String versionName = packageInfo.versionName;
                                // The version name is placed inside single quotes in the JS call,
                                // so the page receives it as a string.
                                wvMakeWork.evaluateJavascript("javascript:syncVersionName('" + versionName + "')", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

                                    }
                                });
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            String phoneModel = getDeviceInfoAndroid();
                            // The device JSON goes inside single quotes; escapeJson handles
                            // backslashes and double quotes but not single quotes.
                            wvMakeWork.evaluateJavascript("javascript:syncDeviceInfo('" + phoneModel + "')", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                }
                            });

                            syncGeckoDecisionToH5();
                        }
                    });
                }

            }
        });

        // Every chrome event — permissions, fullscreen video, file choosers — goes to the inner
        // class above.
        wvMakeWork.setWebChromeClient(new InsideWebChromeClient());
        WebSettings settings = wvMakeWork.getSettings();
        // JavaScript must be on for the "$app" bridge and every evaluateJavascript call in this
        // class.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setSavePassword(false);
        settings.setTextZoom(100);

        //WebView 常用配置
        settings.setDatabaseEnabled(true);  // 启用 localStorage 和 IndexedDB
        settings.setAppCacheEnabled(true);  // 启用传统 AppCache 缓存
        settings.setLoadsImagesAutomatically(true); // 自动加载图片资源
        settings.setSupportMultipleWindows(false);  // 不支持 window.open 多窗口
        settings.setMediaPlaybackRequiresUserGesture(false); // 允许音视频自动播放，无需用户点击
        settings.setBlockNetworkImage(false); // 不屏蔽网络图片，确保图片能正常加载
        settings.setAllowFileAccess(true);  // 允许访问本地 file:// 协议资源
        settings.setAllowFileAccessFromFileURLs(true); // 允许 file 页面通过 file:// 引用其他资源
        settings.setAllowUniversalAccessFromFileURLs(false); // 不允许 file 页面跨域访问其他协议资源（增强安全性）
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // 允许 JS 自动打开新窗口
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 单列布局，适配小屏幕
        settings.setLoadWithOverviewMode(true); // 缩小内容以适应屏幕宽度
        settings.setUseWideViewPort(true); // 设置是否使用 viewport 属性

        //以下设置影响H5页面样式、适配不同机型
        settings.setDomStorageEnabled(true); // 启用 DOM storage API（localStorage / sessionStorage）
        settings.setNeedInitialFocus(true); // 页面加载完后是否获得焦点（可用于输入框自动聚焦）
        settings.setDefaultTextEncodingName("utf-8");  // 设置默认字符编码为 UTF-8，避免乱码
        settings.setDefaultFontSize(16); // 默认字体大小
        settings.setMinimumFontSize(12); // 最小字体大小
        settings.setAppCachePath(getDir("appcache", Context.MODE_PRIVATE).getPath()); // 设置 AppCache 缓存路径
        settings.setDatabasePath(getDir("database", Context.MODE_PRIVATE).getPath()); // 设置数据库存储路径
        settings.setGeolocationDatabasePath(getDir("geolocation", Context.MODE_PRIVATE).getPath());
        // The AppCache size limit is effectively removed.
        settings.setAppCacheMaxSize(Long.MAX_VALUE); // AppCache 最大缓存容量（近乎无限）

        // The extension check gates the X5-only video parameters: standard fullscreen, no
        // small-window mode, and fullscreen as the default video screen.
        if (wvMakeWork.getWebViewClientExtension() != null) {

            // 设置 X5 内核视频播放参数
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", true);
            data.putBoolean("supportLiteWnd", false);//关闭X5内核小窗功能
            data.putInt("DefaultVideoScreen", 2);//X5内核全屏播放
            wvMakeWork.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }

        wvMakeWork.addJavascriptInterface(this, "$app");// 注入 JS 对象 "$app"，H5 可调用 @JavascriptInterface 方法
        // Loaded after the interface is added, so "$app" exists when the first page script runs.
        wvMakeWork.loadUrl(url);

    }


    /**
     * Called by the page to enter immersive fullscreen. The flags hide the status and navigation
     * bars while keeping the layout stable, and the bars come back with a swipe.
     */
    @JavascriptInterface
    public void hideStatusBar() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE  // 保持布局的稳定性
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION  // 隐藏导航栏时保持布局的稳定性
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN  // 允许布局占据整个屏幕
                                | View.SYSTEM_UI_FLAG_FULLSCREEN  // 隐藏状态栏
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  // 隐藏导航栏
                                | View.SYSTEM_UI_FLAG_IMMERSIVE    // 沉浸式模式，用户滑动触摸屏幕后恢复
                );
            }
        });
    }

    /**
     * Brings the bars back but keeps LAYOUT_FULLSCREEN, so the page still draws under the status
     * bar and must pad itself, as setStatusBarHeight allows.
     */
    @JavascriptInterface
    public void showStatusBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE  // 保持布局的稳定性
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // 允许布局占据整个屏幕（在系统UI显示时也保持全屏）
                );
            }
        });

    }

    /**
     * Prepares the recorder ahead of audioStart. audioRecorder is created in initBindView, so the
     * page must not call this before setup.
     */
    @JavascriptInterface
    public void setupAudioEngine() {
        audioRecorder.prepareRecorder();
    }

    /**
     * Preloads the given audio URLs through PlayAudioManager. When it completes, the page gets
     * preloadAudioFinish(1) for success, or (0) when the callback reports any error text.
     */
    @JavascriptInterface
    public void preloadAudio(String[] urls, int times, float startPos) {
        playAudioManager.preloadAudio(urls, times, startPos, new PreloadCallback() {
            @Override
            public void onComplete(String error) {
                // 加载完成后通知前端
                if (error == null) {
                    // 成功
                    System.out.println("所有音频预加载完成！");
                    // The callback may come from a worker thread, so the JS call is posted to the
                    // UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wvMakeWork.evaluateJavascript("javascript:preloadAudioFinish(1)", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                }
                            });
                        }
                    });
                } else {
                    // 失败
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wvMakeWork.evaluateJavascript("javascript:preloadAudioFinish(0)", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * prePlayAudio, playAudio, cleanPlayAudioManager, stopAllPlayAudio, pauseAudio, setVolume and
     * setPlaybackSpeed pass their arguments straight to PlayAudioManager, whose index and id
     * numbering the page must follow.
     */
    @JavascriptInterface
    public void prePlayAudio(int index, int startPos) {
        playAudioManager.preplayAudio(index, startPos);
    }

    @JavascriptInterface
    public void playAudio(int index, int loop, int startPos) {
        playAudioManager.playAudio(index, loop, startPos);
    }

    @JavascriptInterface
    public void cleanPlayAudioManager() {
        playAudioManager.clear();
    }

    @JavascriptInterface
    public void stopAllPlayAudio() {
        playAudioManager.stopAllPlayAudio();
    }

    @JavascriptInterface
    public void pauseAudio(int id) {
        // 暂停特定音效
        playAudioManager.pauseAudio(id);
    }

    @JavascriptInterface
    public void setVolume(int pos, float volume) {
        playAudioManager.setVolume(pos, volume);
    }

    /**
     * Measures playback latency on the bridge thread, then reports it to the page as a string
     * through syncBaseLatency.
     */
    @JavascriptInterface
    public void calculateAudioLatency() {
        // 测量音频延迟并同步给 H5
        long latencyInMs = playAudioManager.measureLatency();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wvMakeWork.evaluateJavascript("javascript:syncBaseLatency('" + latencyInMs + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });
            }
        });

    }

    /**
     * Passes the speed flag and speed straight to PlayAudioManager.
     */
    @JavascriptInterface
    public void setPlaybackSpeed(int speedFlag, float speed) {

        playAudioManager.setPlaybackSpeed(speedFlag, speed);

    }

    /**
     * Returns the configured web URL whatever the intent holds.
     */
    private String initH5URL(Intent intent) {
        String url = Constants.WEB_URL;

        return url;
    }

    /**
     * Handles intents sent while the activity is running, such as a tapped push or a shared file.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that later getIntent calls, including the one in
        // onPageFinished, see the new intent.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * An ACTION_VIEW intent with data is treated as a file to open in the page. Any other intent
     * is treated as a push notice, sent now if the page has loaded, otherwise buffered.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri fileUri = intent.getData();
            if (fileUri != null) {
                sendPathToH5(getPathFromUri(this, fileUri));
            }
        } else {
            // a push tapped while this screen was in the background
            handleNotice(intent);
            // Before the first load the notice only waits; the delayed passNoticeToH5 in
            // onPageFinished sends it.
            if (webviewIsFinishLoading) {
                passNoticeToH5();
            }
        }
    }

    /**
     * Lower-cased text after the last dot. Examples: "Report.PDF" gives "pdf", "a.tar.gz" gives
     * "gz", and a name with no dot gives "".
     */
    private String getFileExtension(String fileName) {
        int lastDotIndex = fileName.lastIndexOf('.');
        return lastDotIndex >= 0 ? fileName.substring(lastDotIndex + 1).toLowerCase() : "";
    }



    /**
     * Maps an extension to a page category: image, audio, pdf, document or unknown. Input that is
     * null, empty or not listed gives "unknown".
     */
    private String getFileTypeFromExtension(String extension) {
        if (extension == null || extension.isEmpty()) {
            return "unknown";
        }
        // String.matches must match the whole string, so "jpg" matches but "jpgx" does not.
        if (extension.matches("jpg|jpeg|png|gif|bmp|webp")) return "image";
        if (extension.matches("mp3|wav|aac|m4a|ogg")) return "audio";
        if (extension.equals("pdf")) return "pdf";
        if (extension.matches("doc|docx|xls|xlsx")) return "document";
        return "unknown";
    }


    /**
     * Despite its name this returns a full MIME type, used to build the data URL in sendPathToH5.
     * Unlisted extensions get "application/octet-stream".
     */
    private String getMimePrefix(String extension) {
        extension = extension == null ? "" : extension;
        switch (extension) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "bmp":
                return "image/bmp";
            case "webp":
                return "image/webp";
            case "mp3":
                return "audio/mpeg";
            case "wav":
                return "audio/wav";
            case "aac":
                return "audio/aac";
            case "m4a":
                return "audio/mp4";
            case "ogg":
                return "audio/ogg";
            case "pdf":
                return "application/pdf";
            case "doc":
                return "application/msword";
            case "docx":
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "xls":
                return "application/vnd.ms-excel";
            case "xlsx":
                return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            default:
                return "application/octet-stream";
        }
    }

    /** 优先查询 content Uri 的显示名，失败时从路径中取文件名。 */
    private String resolveDisplayNameForPath(Context ctx, String path) {
        // An empty path gives "unknown". For content URIs the provider's display name is tried
        // first; otherwise, or when that fails, the last path segment is used.
        if (TextUtils.isEmpty(path)) {
            return "unknown";
        }
        // Only content URIs are queried. File paths and file URIs go straight to
        // getFileNameFromPath.
        if (path.startsWith("content://")) {
            Uri uri = Uri.parse(path);
            Cursor c = null;
            try {
                c = ctx.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null,
                    null);
                if (c != null && c.moveToFirst()) {
                    int idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (idx >= 0) {
                        String n = c.getString(idx);
                        if (!TextUtils.isEmpty(n)) {
                            return n;
                        }
                    }
                }
            } catch (Exception e) {
                // ignore
            } finally {
                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        // Reached when the query gave nothing, returned an empty name or threw.
        return getFileNameFromPath(path);
    }

    /** 从 MIME 类型推断扩展名。 */
    private String inferExtensionFromMimeType(String mime) {
        // Used by sendPathToH5 when a content URI's name has no extension. Office types and common
        // video types are checked by hand before MimeTypeMap; empty input gives "".
        if (TextUtils.isEmpty(mime)) {
            return "";
        }
        String m = mime.toLowerCase();
        // Substring tests catch the long Office Open XML names. Example:
        // "application/vnd.openxmlformats-officedocument.wordprocessingml.document" gives "docx".
        if (m.contains("wordprocessingml.document")) {
            return "docx";
        }
        if (m.contains("spreadsheetml.sheet")) {
            return "xlsx";
        }
        if ("application/msword".equals(m)) {
            return "doc";
        }
        if ("application/vnd.ms-excel".equals(m)) {
            return "xls";
        }
        // Video subtypes are matched by substring, so "video/quicktime" gives "mov" and
        // "video/x-matroska" gives "mkv".
        if (m.startsWith("video/")) {
            if (m.contains("quicktime")) {
                return "mov";
            }
            if (m.contains("3gpp") || m.contains("3gpp2")) {
                return "3gp";
            }
            if (m.contains("webm")) {
                return "webm";
            }
            if (m.contains("x-matroska") || m.contains("mkv")) {
                return "mkv";
            }
            if (m.contains("x-msvideo") || m.contains("msvideo")) {
                return "avi";
            }
            // This test comes last among the video checks, so "video/mpeg" also gives "mp4".
            if (m.contains("mpeg") || m.contains("mp4")) {
                return "mp4";
            }
        }
        // The lookup uses the original mime string. A type it does not know gives "".
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        return ext != null ? ext.toLowerCase() : "";
    }

    /** 是否按云盘视频预览处理（仅 mp4）。 */
    private boolean isSpaceOpenVideoExtension(String ext) {
        // Only "mp4", in any case, takes the native video preview path in sendPathToH5; other
        // video types are sent as base64 data.
        return !TextUtils.isEmpty(ext) && "mp4".equalsIgnoreCase(ext);
    }

    /**
     * 将分享/打开传入的视频写入应用缓存目录（content:// 或文件路径均可），供云盘预览读取。
     */
    private String copySharedVideoToAppCache(Context ctx, String path, String fileType) throws IOException {
        // The extension comes from the caller, defaulting to "mp4", so the copy keeps a type the
        // preview and upload code recognise.
        String ext = !TextUtils.isEmpty(fileType) ? fileType.toLowerCase() : "mp4";
        // A random UUID name keeps every shared video in its own cache file; nothing here removes
        // older copies.
        File outFile = new File(ctx.getCacheDir(), "space_open_" + UUID.randomUUID().toString() + "." + ext);
        InputStream in = null;
        FileOutputStream out = null;
        try {
            if (path.startsWith("content://")) {
                in = ctx.getContentResolver().openInputStream(Uri.parse(path));
            } else {
                File f = new File(path);
                if (!f.exists()) {
                    return null;
                }
                in = new FileInputStream(f);
            }
            // openInputStream may return null, and that is reported as null, like a missing file.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(outFile);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
            return outFile.getAbsolutePath();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Reads the whole file into memory and returns it as unwrapped base64, or "" when the file is
     * missing or unreadable. A 3 MB file becomes about 4 MB of text, all of which goes into one JS
     * call.
     */
    private String readFileAsBase64(String path, Context ctx) {
        InputStream inputStream = null;
        try {
            if (path.startsWith("content://")) {
                Uri uri = Uri.parse(path);
                inputStream = ctx.getContentResolver().openInputStream(uri);
            } else {
                File file = new File(path);
                if (!file.exists()) {
                    return "";
                }
                inputStream = new FileInputStream(file);
            }
             ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
            // NO_WRAP leaves out line breaks so the text can go straight into a data URL.
            return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    // 提取文件名的方法
    private String getFileNameFromPath(String path) {
        // Takes the file name from a path or URI string, or returns "unknown". Example:
        // "/sdcard/Music/b.mp3" gives "b.mp3".
        String fileName = "unknown";
        try {
            // 如果是 URI，解析文件名
            Uri uri = Uri.parse(path);
            String lastPathSegment = uri.getLastPathSegment();
            // Document URIs can decode to a last segment with slashes, such as
            // "primary:Music/b.mp3"; only the part after the last slash is kept.
            if (lastPathSegment != null && lastPathSegment.contains("/")) {
                lastPathSegment = lastPathSegment.substring(lastPathSegment.lastIndexOf("/") + 1);
            }
            fileName = lastPathSegment != null ? lastPathSegment : fileName;
        } catch (Exception e) {
            // ignore
        }
        return fileName;
    }

    /**
     * Sends a file shared from another app to the page. An mp4 is copied, staged and shown as a
     * native video preview; any other file is size-checked and sent inline as a base64 data URL to
     * onFileOpenFromApplication. A null path does nothing.
     */
    private void sendPathToH5(String path) {

        if (path == null) return;


        String realPath;
        if (path.startsWith("file://")) {
            realPath = path.replace("file://", "");
        } else {
            realPath = path;
        }

        Context ctx = wvMakeWork != null ? wvMakeWork.getContext() : this;
        // The name is worked out from the original string, so content URIs are still queried for
        // their display name.
        String resolvedFileName = resolveDisplayNameForPath(ctx, path);
        String fileType = getFileExtension(resolvedFileName);
        // A content URI whose name has no extension gets one from its MIME type, so "video/mp4"
        // still reaches the preview path.
        if (fileType.isEmpty() && path.startsWith("content://")) {
            try {
                String mime = getContentResolver().getType(Uri.parse(path));
                fileType = inferExtensionFromMimeType(mime);
            } catch (Exception ignored) {
            }
        }

        // Video branch: the copy, size check and thumbnail run on a worker thread, and only the JS
        // call goes back to the UI thread.
        if (isSpaceOpenVideoExtension(fileType)) {
            final String fileTypeFinal = fileType;
            new Thread(
                    () -> {
                        try {
                            String copyPath = copySharedVideoToAppCache(ctx, realPath, fileTypeFinal);
                            if (TextUtils.isEmpty(copyPath)) {
                                notifyAlbumVideosFailedJs();
                                return;
                            }
                            File cf = new File(copyPath);
                            if (!cf.exists() || !cf.isFile()) {
                                notifyAlbumVideosFailedJs();
                                return;
                            }
                            // The limit is checked on the finished copy. An oversized copy is
                            // deleted, the limits are cleared and the page gets the failure
                            // callback.
                            long maxOpenVideo = spacePickerVideoMaxBytes;
                            if (maxOpenVideo > 0 && cf.length() > maxOpenVideo) {
                                try {
                                    cf.delete();
                                } catch (Exception ignored) {
                                }
                                showSpaceUploadSizeRejectedToast("视频", maxOpenVideo);
                                clearSpacePickerLimits();
                                notifyAlbumVideosFailedJs();
                                return;
                            }
                            // The random id is all the page gets. uploadSpaceNativeVideos later
                            // uses it to find this cached file in the staging map.
                            String nativeId = UUID.randomUUID().toString();
                            spaceNativeVideoStaging.put(nativeId, copyPath);
                            JSONObject o = new JSONObject();
                            o.put("nativeVideoId", nativeId);
                            o.put("thumbDataUrl", buildSpaceVideoThumbDataUrl(copyPath));
                            // Prefers the shared file's real name over the random cache file name.
                            o.put("name", TextUtils.isEmpty(resolvedFileName) ? displayNameForVideoPath(copyPath) : resolvedFileName);
                            o.put("size", cf.length());
                            o.put("mime", guessMimeFromVideoPath(copyPath));
                            JSONArray arr = new JSONArray();
                            arr.put(o);
                            // The array is embedded as a JS literal, and the call runs only if the
                            // page defined the handler.
                            String js =
                                    "javascript:typeof window.onSpaceNativeVideoPreviewSelected==='function'&&window.onSpaceNativeVideoPreviewSelected("
                                            + arr.toString()
                                            + ")";
                            Runnable evalVideo =
                                    () -> {
                                        if (wvMakeWork == null) {
                                            return;
                                        }
                                        wvMakeWork.evaluateJavascript(js, null);
                                    };
                            runOnUiThread(
                                    () -> {
                                        if (wvMakeWork == null) {
                                            return;
                                        }
                                        // Before the first page load, the call is retried once
                                        // after 1.5 seconds without checking again.
                                        if (Boolean.TRUE.equals(webviewIsFinishLoading)) {
                                            evalVideo.run();
                                        } else {
                                            new Handler(Looper.getMainLooper()).postDelayed(evalVideo, 1500L);
                                        }
                                    });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            notifyAlbumVideosFailedJs();
                        }
                    })
                .start();
            return;
        }

        // Non-mp4 branch: category, MIME type and size limit all come from the extension worked
        // out above.
        String fileExtension = fileType;
        String type = getFileTypeFromExtension(fileExtension);
        String mimePrefix = getMimePrefix(fileExtension);

        // A size of -1 means unknown, and the limit check below then lets the file through.
        long estimatedBytes = querySharedPathSizeBytes(realPath, ctx);
        long spaceLimitBytes;
        String spaceLimitLabel;
        // Images use the image limit; audio, pdf, documents and unknown types use the file limit.
        if ("image".equals(type)) {
            spaceLimitBytes = spacePickerImgMaxBytes;
            spaceLimitLabel = "图片";
        } else {
            spaceLimitBytes = spacePickerFileMaxBytes;
            spaceLimitLabel = "文件";
        }
        // Example: a 12 MB pdf against a 10 MB file limit is rejected with a toast naming 10.0MB,
        // and nothing is sent.
        if (spaceLimitBytes > 0 && estimatedBytes >= 0 && estimatedBytes > spaceLimitBytes) {
            showSpaceUploadSizeRejectedToast(spaceLimitLabel, spaceLimitBytes);
            clearSpacePickerLimits();
            return;
        }

        // The whole file is read into memory on the calling thread. An empty result means
        // unreadable, and nothing is sent.
        String base64Data = readFileAsBase64(realPath, ctx);
        if (base64Data == null || base64Data.isEmpty()) return;

        String finalMime = mimePrefix;
        JSONObject jsonObjectFile = new JSONObject();
        try {
            // Builds a data URL, for example "data:image/png;base64,..." for a png.
            jsonObjectFile.put("src", "data:" + finalMime + ";base64," + base64Data);
            jsonObjectFile.put("type", type);
            jsonObjectFile.put("name", resolvedFileName);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // JSONObject text is valid JavaScript, so it can be embedded as an object literal with no
        // further escaping.
        final String jsonLiteral = jsonObjectFile.toString();
        Runnable deliverPayload = new Runnable() {
            @Override
            public void run() {
                if (wvMakeWork == null) {
                    return;
                }
                // The object is turned back into a string before the page function gets it, so the
                // page must call JSON.parse itself. Errors go to the browser console.
                String js =
                        "(function(){try{var o="
                                + jsonLiteral
                                + ";var s=JSON.stringify(o);"
                                + "if(typeof onFileOpenFromApplication==='function'){onFileOpenFromApplication(s);}"
                                + "}catch(e){console.log(e);}})()";
                wvMakeWork.evaluateJavascript(js, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // 不用操作
                    }
                });
            }
        };

        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (wvMakeWork == null) {
                            return;
                        }
                        // Before the first page load the payload is sent once after 1.5 seconds;
                        // otherwise it is sent at once.
                        if (webviewIsFinishLoading) {
                            deliverPayload.run();
                        } else {
                            new Handler(Looper.getMainLooper()).postDelayed(deliverPayload, 1500L);
                        }
                    }
                });

    }

    private String getPathFromUri(Context context, Uri uri) {
        return uri.toString();
    }

    /**
     * Asks the page to show a permission explanation. The flag is written into the call without
     * quotes, so callers pass digit strings such as "0", which arrive as numbers.
     */
    public void showPermissionNotice(String flag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page function is called without checking that it exists, unlike
                // dismissPermissionNotice.
                wvMakeWork.evaluateJavascript("javascript:showPermissionNotice(" + flag + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        // 不用操作
                    }
                });
            }
        });
    }

    /** 是否尚未授予读取存储（相册）权限。 */
    private boolean lacksReadStoragePermissionForAlbum() {
        // Checks only READ_EXTERNAL_STORAGE, to decide whether the page's explanation should be
        // shown before the request.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }

    /** 关闭 H5 的权限提示。 */
    private void dismissPermissionNoticeJs() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (wvMakeWork == null) {
                    return;
                }
                // The page call runs only if the function is defined, so pages without it are left
                // alone.
                wvMakeWork.evaluateJavascript(
                        "javascript:typeof window.dismissPermissionNotice==='function'&&window.dismissPermissionNotice()",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                            }
                        });
            }
        });
    }

    /**
     * Page entry to the multi-select system video picker without upload limits; the overload below
     * can pass limits.
     */
    @JavascriptInterface
    public void openVideoLibrary() {
        openVideoLibraryWithOptionalLimits(null);
    }

    /** 与 {@link #openVideoLibrary()} 相同，可选 JSON：{"spaceUploadLimits":{...}}（与 openSpaceAlbumVideoPicker 一致） */
    @JavascriptInterface
    public void openVideoLibrary(String fileChooserParamsJson) {
        openVideoLibraryWithOptionalLimits(fileChooserParamsJson);
    }

    /**
     * 由 H5 同步云盘上传大小限制。
     * 入参与 {@link #openSpaceAlbumVideoPicker(String)} 相同：{"spaceUploadLimits":{videoMaxBytes,...}}。
     */
    @JavascriptInterface
    public void syncSpaceUploadLimits(String limitsJson) {
        // Replaces all three limits from the JSON. Empty or unparseable JSON clears them, so the
        // page must resend limits before each pick.
        applySpaceUploadLimitsFromJsonString(limitsJson);
    }

    /**
     * Limits are stored synchronously on the bridge thread before the permission prompt, so they
     * are set when the picker result returns.
     */
    private void openVideoLibraryWithOptionalLimits(String fileChooserParamsJson) {
        /* 先写入上传限制，再申请权限。 */
        applySpaceUploadLimitsFromJsonString(fileChooserParamsJson);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page explanation is shown only while the permission is missing. It is
                // dismissed on both outcomes: by launchNativeAlbumVideoPicker on success and in
                // onFailed.
                if (lacksReadStoragePermissionForAlbum()) {
                    showPermissionNotice("0");
                }
                // AndPermission requests storage access and calls one of the two methods below
                // with the result.
                AndPermission.with(NewH5Activity.this)
                        .permission(Permission.STORAGE)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, List<String> grantPermissions) {
                                launchNativeAlbumVideoPicker();
                            }

                            @Override
                            public void onFailed(int requestCode, List<String> deniedPermissions) {
                                // On denial the page gets the album failure callback so it can
                                // leave its waiting state.
                                dismissPermissionNoticeJs();
                                MyToastUtil.showToast("请打开相册相关权限！");
                                notifyAlbumVideosFailedJs();
                            }
                        }).start();
            }
        });
    }

    /**
     * Opens the system picker for videos with multiple selection. The result comes back as
     * REQUEST_VIDEO_LIBRARY_CODE and goes to handleAlbumVideoPickerResultAsync, which keeps at
     * most six.
     */
    private void launchNativeAlbumVideoPicker() {
        dismissPermissionNoticeJs();
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("video/*");
        // Pickers that support it return several videos through ClipData.
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(i, "选择视频"), REQUEST_VIDEO_LIBRARY_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            notifyAlbumVideosFailedJs();
        }
    }

    /**
     * Shared failure signal for album picks, shared-video opens and space picks. It runs only if
     * the page defined the handler.
     */
    private void notifyAlbumVideosFailedJs() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (wvMakeWork == null) {
                    return;
                }
                wvMakeWork.evaluateJavascript(
                        "javascript:window.onAlbumVideosSelectedFailed && window.onAlbumVideosSelectedFailed()",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                            }
                        });
            }
        });
    }

    /**
     * Sets all three limits back to 0, meaning no limit.
     */
    private void clearSpacePickerLimits() {
        spacePickerImgMaxBytes = 0L;
        spacePickerVideoMaxBytes = 0L;
        spacePickerFileMaxBytes = 0L;
    }

    /**
     * 从 JSON 写入上传限额；
     * 空或非法时全部清空；若含 {@code spaceUploadLimits} 则按字段覆盖（缺省字段保留为 0=不限制）。
     */
    private void applySpaceUploadLimitsFromJsonString(String json) {
        // Old limits are cleared first, so a missing key leaves that limit at 0, with no
        // carry-over from an earlier call.
        clearSpacePickerLimits();
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            // Example: {"spaceUploadLimits":{"videoMaxBytes":"104857600","imgMaxBytes":0}} sets
            // the video limit to 100 MB and leaves image and file limits at 0.
            JSONObject root = new JSONObject(json.trim());
            JSONObject limits = root.optJSONObject("spaceUploadLimits");
            if (limits == null) {
                return;
            }
            long img = readSpaceLimitBytesFromJson(limits, "imgMaxBytes");
            long vid = readSpaceLimitBytesFromJson(limits, "videoMaxBytes");
            long fil = readSpaceLimitBytesFromJson(limits, "fileMaxBytes");
            // Zero or negative values leave the limit at 0, so they cannot block uploads.
            if (img > 0) {
                spacePickerImgMaxBytes = img;
            }
            if (vid > 0) {
                spacePickerVideoMaxBytes = vid;
            }
            if (fil > 0) {
                spacePickerFileMaxBytes = fil;
            }
        } catch (Exception ignored) {
            // Any parse failure leaves no limits rather than a partly applied set.
            clearSpacePickerLimits();
        }
    }

    /**
     * Same as applySpaceUploadLimitsFromJsonString, but for JSON already parsed by
     * onShowFileChooser. Missing objects simply leave the limits cleared.
     */
    private void applySpaceUploadLimitsFromExtraParams(JSONObject extraParams) {
        clearSpacePickerLimits();
        if (extraParams == null) {
            return;
        }
        JSONObject limits = extraParams.optJSONObject("spaceUploadLimits");
        if (limits == null) {
            return;
        }
        long imgMax = readSpaceLimitBytesFromJson(limits, "imgMaxBytes");
        long videoMax = readSpaceLimitBytesFromJson(limits, "videoMaxBytes");
        long fileMax = readSpaceLimitBytesFromJson(limits, "fileMaxBytes");
        if (imgMax > 0) {
            spacePickerImgMaxBytes = imgMax;
        }
        if (videoMax > 0) {
            spacePickerVideoMaxBytes = videoMax;
        }
        if (fileMax > 0) {
            spacePickerFileMaxBytes = fileMax;
        }
    }

    /**
     * Asks the provider for OpenableColumns.SIZE. Returns -1 when the URI is null, the row or
     * column is missing, or the query throws.
     */
    private long queryUriSizeBytes(Uri uri) {
        if (uri == null) {
            return -1L;
        }
        // Only the size column is requested, which providers of openable content generally
        // support.
        try (Cursor c = getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int i = c.getColumnIndex(OpenableColumns.SIZE);
                if (i >= 0) {
                    long sz = c.getLong(i);
                    c.close();
                    return sz;
                }
                c.close();
            }
        } catch (Exception ignored) {
        }
        return -1L;
    }

    /**
     * Size in bytes for a content URI or plain file path, or -1 when it is empty, a directory,
     * missing or unreadable.
     */
    private long querySharedPathSizeBytes(String realPath, Context ctx) {
        if (TextUtils.isEmpty(realPath)) {
            return -1L;
        }
        if (realPath.startsWith("content://")) {
            return queryUriSizeBytes(Uri.parse(realPath));
        }
        try {
            File f = new File(realPath);
            if (f.isFile()) {
                return f.length();
            }
        } catch (Exception ignored) {
        }
        return -1L;
    }

    /**
     * Reads one limit in bytes. JSON numbers are truncated to long and strings are parsed as
     * doubles, so "1.5e6" gives 1500000. A missing key, empty string or parse failure gives 0.
     */
    private static long readSpaceLimitBytesFromJson(JSONObject o, String key) {
        if (o == null || !o.has(key)) {
            return 0L;
        }
        try {
            Object v = o.get(key);
            // Decimals are truncated, so 2048.9 gives 2048.
            if (v instanceof Number) {
                return ((Number) v).longValue();
            }
            if (v instanceof String) {
                String s = ((String) v).trim();
                if (s.length() > 0) {
                    // Negative results are returned as they are, and callers treat them as no
                    // limit.
                    return (long) Double.parseDouble(s);
                }
            }
        } catch (Exception ignored) {
        }
        return 0L;
    }

    /**
     * Formats a limit for the rejection toast. Examples: 500 gives "500B", 51200 gives "50.0KB",
     * 204800 gives "200KB", 10485760 gives "10.0MB", 104857600 gives "100MB", and 2147483648 gives
     * "2.00GB".
     */
    private static String formatSpaceUploadLimitHuman(long bytes) {
        if (bytes <= 0) {
            return "—";
        }
        if (bytes < 1024L) {
            return bytes + "B";
        }
        // At 100 or more of a unit the decimal is dropped; below that one decimal place is kept.
        double k = bytes / 1024.0;
        if (bytes < 1024L * 1024L) {
            if (k >= 100) {
                return String.format(Locale.getDefault(), "%.0fKB", k);
            }
            return String.format(Locale.getDefault(), "%.1fKB", k);
        }
        double m = bytes / (1024.0 * 1024.0);
        if (bytes < 1024L * 1024L * 1024L) {
            if (m >= 100) {
                return String.format(Locale.getDefault(), "%.0fMB", m);
            }
            return String.format(Locale.getDefault(), "%.1fMB", m);
        }
        // Values of 1 GiB and above always show two decimals. The default locale may print a comma
        // as the decimal mark.
        return String.format(Locale.getDefault(), "%.2fGB", bytes / (1024.0 * 1024.0 * 1024.0));
    }

    /**
     * Builds the "label may not exceed size" message and shows it as a long toast on the UI
     * thread, so worker threads can call it.
     */
    private void showSpaceUploadSizeRejectedToast(final String label, final long limitBytes) {
        final String msg = label + "大小不允许超过" + formatSpaceUploadLimitHuman(limitBytes) + "，请重新选择";
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    /**
     * Display name for a picked video. When it cannot be read, a fallback such as
     * "video_<millis>.mp4" is returned. The cursor is closed on each path that reaches it.
     */
    private String queryDisplayNameForUri(Uri uri) {
        try {
            android.database.Cursor c = getContentResolver().query(uri, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                int idx = c.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) {
                    String name = c.getString(idx);
                    c.close();
                    if (name != null && name.length() > 0) {
                        return name;
                    }
                }
                c.close();
            }
        } catch (Exception ignored) {
        }
        // Fallback names carry the current time in milliseconds, so names made at different times
        // differ.
        return "video_" + System.currentTimeMillis() + ".mp4";
    }

    /**
     * Gathers picked video URIs from ClipData, then from getData, then from EXTRA_STREAM, using
     * the first source that gives any, and keeps at most six. Example: eight ClipData items give
     * the first six.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<Uri> collectAlbumVideoUris(Intent data) {
        ArrayList<Uri> uris = new ArrayList<>();
        if (data == null) {
            return uris;
        }
        // Multi-select results come through ClipData. Null item URIs are skipped.
        if (data.getClipData() != null) {
            ClipData clip = data.getClipData();
            int n = Math.min(clip.getItemCount(), 6);
            for (int i = 0; i < n; i++) {
                Uri u = clip.getItemAt(i).getUri();
                if (u != null) {
                    uris.add(u);
                }
            }
        }
        // Single-select pickers return only getData.
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        // Some senders put URIs in EXTRA_STREAM instead, either as one Uri or as a list.
        if (uris.isEmpty()) {
            try {
                Bundle bund = data.getExtras();
                if (bund != null && bund.containsKey(Intent.EXTRA_STREAM)) {
                    Object stream = bund.get(Intent.EXTRA_STREAM);
                    if (stream instanceof ArrayList) {
                        for (Uri u : (ArrayList<Uri>) stream) {
                            if (u == null) {
                                continue;
                            }
                            uris.add(u);
                            if (uris.size() >= 6) {
                                break;
                            }
                        }
                    } else if (stream instanceof Uri) {
                        uris.add((Uri) stream);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        // Keeps the six-item limit whichever source filled the list.
        while (uris.size() > 6) {
            uris.remove(uris.size() - 1);
        }
        return uris;
    }

    /** 将单个 content Uri 分块经 evaluateJavascript 交给 WebView */
    private void transferOneAlbumVideoToJsChunks(Uri uri, Handler mainHandler) throws Exception {
        // Sends one video to the page as Begin(id, name, mime), then Data(id, base64 chunk) calls,
        // then End(id). Each call waits until the page has run the last one, so chunks arrive in
        // order. Example: 512000 bytes goes as 196608, 196608 and 118784 byte chunks.
        if (wvMakeWork == null) {
            return;
        }
        String mime = getContentResolver().getType(uri);
        if (mime == null || mime.length() == 0) {
            mime = "video/mp4";
        }
        String fileName = queryDisplayNameForUri(uri);
        // A new transfer id lets the page keep the chunks of several videos apart.
        String transferId = UUID.randomUUID().toString();
        // Begin is sent before the stream opens, so the page hears about the file even if reading
        // fails later.
        postAlbumVideoJsAndWait(mainHandler,
                "javascript:window.__albumVideoTransferBegin&&window.__albumVideoTransferBegin("
                        + JSONObject.quote(transferId)
                        + ","
                        + JSONObject.quote(fileName)
                        + ","
                        + JSONObject.quote(mime)
                        + ")");

        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return;
            }
            // Each read fills at most 196608 bytes, so each call carries at most about 262144
            // base64 characters.
            byte[] buf = new byte[ALBUM_VIDEO_CHUNK_BYTES];
            int r;
            // Cancellation is checked before every read. A short read is trimmed with copyOf so
            // only the bytes read are encoded.
            while (!spaceAlbumVideoBlobCancelled && (r = in.read(buf)) > 0) {
                byte[] part = Arrays.copyOf(buf, r);
                String base64 = Base64.encodeToString(part, Base64.NO_WRAP);
                postAlbumVideoJsAndWait(mainHandler,
                        "javascript:window.__albumVideoTransferData&&window.__albumVideoTransferData("
                                + JSONObject.quote(transferId)
                                + ","
                                + JSONObject.quote(base64)
                                + ")");
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }

        // A cancelled transfer sends no End, so the page must drop its partial data when told of
        // the cancel.
        if (spaceAlbumVideoBlobCancelled) {
            return;
        }
        // End tells the page that every chunk for this id has been sent.
        postAlbumVideoJsAndWait(mainHandler,
                "javascript:window.__albumVideoTransferEnd&&window.__albumVideoTransferEnd("
                        + JSONObject.quote(transferId)
                        + ")");
    }

    /**
     * Posts JS to the main thread and blocks until the page returns, so the calling thread is held
     * until the JS has run. It must not be called on the main thread: the latch would wait for a
     * task queued behind itself.
     */
    private void postAlbumVideoJsAndWait(Handler mainHandler, final String js) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (wvMakeWork != null) {
                        // The latch is released from the JS result callback, so the next chunk is
                        // sent only after this one has been run.
                        wvMakeWork.evaluateJavascript(js, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                latch.countDown();
                            }
                        });
                    } else {
                        latch.countDown();
                    }
                } catch (Exception e) {
                    latch.countDown();
                }
            }
        });
        // The null-WebView and exception branches also release the latch, so those cases do not
        // block.
        latch.await();
    }

    /**
     * 相册返回后在后台线程逐条读取视频并分块 Base64 交给 JS。
     */
    private void handleAlbumVideoPickerResultAsync(Intent data) {
        // Handles the system album pick. The cancel flag is reset here, before the worker starts,
        // so a cancel from an earlier transfer does not stop this one.
        dismissPermissionNoticeJs();
        // Each new pick starts not cancelled; cancelSpaceAlbumVideoBlobTransfer can set the flag
        // while the loop runs.
        spaceAlbumVideoBlobCancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Uri> uris = collectAlbumVideoUris(data);
                if (uris.isEmpty()) {
                    clearSpacePickerLimits();
                    notifyAlbumVideosFailedJs();
                    return;
                }
                long videoMax = spacePickerVideoMaxBytes;
                // All sizes are checked before any transfer starts. One oversized video rejects
                // the whole batch, and a video of unknown size (-1) passes.
                if (videoMax > 0) {
                    for (Uri uri : uris) {
                        long sz = queryUriSizeBytes(uri);
                        if (sz >= 0 && sz > videoMax) {
                            showSpaceUploadSizeRejectedToast("视频", videoMax);
                            notifyAlbumVideosFailedJs();
                            clearSpacePickerLimits();
                            return;
                        }
                    }
                }
                // Handler on the main looper, used by the chunk sender to run JS from this worker
                // thread.
                Handler ui = new Handler(Looper.getMainLooper());
                try {
                    for (Uri uri : uris) {
                        // Stops between videos when the WebView is gone or the page has cancelled.
                        if (wvMakeWork == null || spaceAlbumVideoBlobCancelled) {
                            break;
                        }
                        transferOneAlbumVideoToJsChunks(uri, ui);
                    }
                    // Limits are cleared after the batch whether it finished or was stopped.
                    clearSpacePickerLimits();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    clearSpacePickerLimits();
                    notifyAlbumVideosFailedJs();
                }
            }
        }).start();
    }

    /**
     * 云盘「从相册添加」：多选视频后给预览；随后由 {@link #uploadSpaceNativeVideos(String)} 上传文件。
     */
    @JavascriptInterface
    public void openSpaceAlbumVideoPicker() {
        // Page entry without limits; the overload below accepts the same limit JSON as
        // openVideoLibrary.
        openSpaceAlbumVideoPickerWithOptionalLimits(null);
    }

    @JavascriptInterface
    public void openSpaceAlbumVideoPicker(String fileChooserParamsJson) {
        openSpaceAlbumVideoPickerWithOptionalLimits(fileChooserParamsJson);
    }

    /**
     * Same order as the system video picker — limits, notice, permission — but it opens the app's
     * own SpaceAlbumVideoPickerActivity, whose result arrives as REQUEST_SPACE_ALBUM_VIDEO_CODE.
     */
    private void openSpaceAlbumVideoPickerWithOptionalLimits(String fileChooserParamsJson) {
        /* 先写入上传限制，再申请权限。 */
        applySpaceUploadLimitsFromJsonString(fileChooserParamsJson);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (lacksReadStoragePermissionForAlbum()) {
                    showPermissionNotice("0");
                }
                AndPermission.with(NewH5Activity.this)
                        .permission(Permission.STORAGE)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, List<String> grantPermissions) {
                                launchSpaceAlbumVideoPickerActivity();
                            }

                            @Override
                            public void onFailed(int requestCode, List<String> deniedPermissions) {
                                dismissPermissionNoticeJs();
                                MyToastUtil.showToast("请打开相册相关权限！");
                                notifyAlbumVideosFailedJs();
                            }
                        }).start();
            }
        });
    }

    /**
     * Any earlier permission notice is dismissed, then the in-app picker opens. If it cannot
     * start, the page gets the album failure callback.
     */
    private void launchSpaceAlbumVideoPickerActivity() {
        dismissPermissionNoticeJs();
        try {
            Intent bar = new Intent(this, SpaceAlbumVideoPickerActivity.class);
            startActivityForResult(bar, REQUEST_SPACE_ALBUM_VIDEO_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            notifyAlbumVideosFailedJs();
        }
    }

    /** 取消云盘相册视频的传输，清空待上传视频并通知 H5 */
    @JavascriptInterface
    public void cancelSpaceAlbumVideoBlobTransfer() {
        // Raises the flag that the chunk loop checks between reads and between videos.
        spaceAlbumVideoBlobCancelled = true;
        // Staged ids are dropped, so a later upload with those ids counts them as failures.
        spaceNativeVideoStaging.clear();
        notifySpaceAlbumBlobCancelledJs();
    }

    /**
     * Tells the page the transfer was cancelled, so it can discard partial chunks.
     */
    private void notifySpaceAlbumBlobCancelledJs() {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (wvMakeWork == null) {
                            return;
                        }
                        wvMakeWork.evaluateJavascript(
                                "javascript:typeof window.__spaceAlbumVideoBlobCancelled==='function'&&window.__spaceAlbumVideoBlobCancelled()",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                    }
                                });
                    }
                });
    }

    /**
     * Handles paths from the in-app picker. Sizes are checked on the UI thread, then a worker
     * stages each file, builds a thumbnail and metadata, and sends the whole list to
     * onSpaceNativeVideoPreviewSelected.
     */
    private void handleSpaceAlbumVideoPickerActivityResult(Intent data) {
        dismissPermissionNoticeJs();
        // With no result intent only the notice is dismissed; the page gets no callback.
        if (data == null) {
            return;
        }
        // The picker returns file paths under "extra_video_paths", not URIs.
        final ArrayList<String> paths = data.getStringArrayListExtra("extra_video_paths");
        if (paths == null || paths.isEmpty()) {
            clearSpacePickerLimits();
            notifyAlbumVideosFailedJs();
            return;
        }
        final long maxAlbumVideoBytes = spacePickerVideoMaxBytes;
        // Missing or empty paths are skipped in the size check, and one oversized file rejects the
        // whole set.
        if (maxAlbumVideoBytes > 0) {
            for (String p : paths) {
                if (TextUtils.isEmpty(p)) {
                    continue;
                }
                File vf = new File(p);
                if (!vf.exists() || !vf.isFile()) {
                    continue;
                }
                if (vf.length() > maxAlbumVideoBytes) {
                    showSpaceUploadSizeRejectedToast("视频", maxAlbumVideoBytes);
                    notifyAlbumVideosFailedJs();
                    clearSpacePickerLimits();
                    return;
                }
            }
        }
        // Thumbnail extraction and JSON building are slow, so they run off the UI thread.
        new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                JSONArray arr = new JSONArray();
                                try {
                                    for (String p : paths) {
                                        if (TextUtils.isEmpty(p)) {
                                            continue;
                                        }
                                        File f = new File(p);
                                        if (!f.exists() || !f.isFile()) {
                                            continue;
                                        }
                                        String id = UUID.randomUUID().toString();
                                        // The id is staged before the thumbnail is built, so it
                                        // can be uploaded even if its thumbnail comes out empty.
                                        spaceNativeVideoStaging.put(id, p);
                                        JSONObject o = new JSONObject();
                                        o.put("nativeVideoId", id);
                                        o.put("thumbDataUrl", buildSpaceVideoThumbDataUrl(p));
                                        o.put("name", displayNameForVideoPath(p));
                                        o.put("size", f.length());
                                        o.put("mime", guessMimeFromVideoPath(p));
                                        arr.put(o);
                                    }
                                } catch (JSONException e) {
                                    // A JSON error ends the loop. Items added before it are still
                                    // sent, and their ids stay staged.
                                    e.printStackTrace();
                                }
                                // If no path pointed to a real file, the page gets the failure
                                // callback instead of an empty list.
                                if (arr.length() == 0) {
                                    clearSpacePickerLimits();
                                    notifyAlbumVideosFailedJs();
                                    return;
                                }
                                runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                if (wvMakeWork == null) {
                                                    clearSpacePickerLimits();
                                                    return;
                                                }
                                                try {
                                                    String js =
                                                            "javascript:typeof window.onSpaceNativeVideoPreviewSelected==='function'&&"
                                                                    + "window.onSpaceNativeVideoPreviewSelected("
                                                                    + arr.toString()
                                                                    + ")";
                                                    wvMakeWork.evaluateJavascript(
                                                            js,
                                                            new ValueCallback<String>() {
                                                                @Override
                                                                public void onReceiveValue(String s) {
                                                                    // Limits are cleared once the page has run the
                                                                    // preview call.
                                                                    clearSpacePickerLimits();
                                                                }
                                                            });
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                    clearSpacePickerLimits();
                                                    notifyAlbumVideosFailedJs();
                                                }
                                            }
                                        });
                            }
                        })
                .start();
    }

    /**
     * Scales a bitmap down to at most maxW pixels wide, keeping the aspect ratio. Example:
     * 1920×1080 at 320 gives a ratio of about 0.1667 and a 320×180 result. Narrower bitmaps are
     * returned unchanged.
     */
    private static Bitmap scaleBitmapMaxWidth(Bitmap src, int maxW) {
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        if (w <= 0 || w <= maxW) {
            return src;
        }
        float ratio = (float) maxW / (float) w;
        Matrix m = new Matrix();
        m.postScale(ratio, ratio);
        // The filter flag smooths the scaled pixels.
        Bitmap out = Bitmap.createBitmap(src, 0, 0, w, src.getHeight(), m, true);
        // The source is recycled when a new bitmap was made, so callers must use only the returned
        // one.
        if (out != src) {
            src.recycle();
        }
        return out;
    }

    /**
     * Builds a JPEG data URL for a video preview. Returns "" when no frame can be read, and the
     * retriever is released in every case.
     */
    private String buildSpaceVideoThumbDataUrl(String path) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            // The time is in microseconds, so 1 means the very start, and OPTION_CLOSEST_SYNC
            // picks the nearest key frame.
            Bitmap frame = r.getFrameAtTime(1L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) {
                return "";
            }
            frame = scaleBitmapMaxWidth(frame, 320);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Quality 68 at 320 pixels wide keeps the data URL small enough to send through
            // evaluateJavascript.
            frame.compress(Bitmap.CompressFormat.JPEG, 68, bos);
            frame.recycle();
            return "data:image/jpeg;base64," + Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Text after the last slash. Example: "/cache/a.mp4" gives "a.mp4", while a path ending in "/"
     * is returned whole. An empty path gets a timestamped fallback name.
     */
    private String displayNameForVideoPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "video_" + System.currentTimeMillis() + ".mp4";
        }
        int slash = path.lastIndexOf('/');
        // The second test stops a trailing slash from giving an empty name.
        return slash >= 0 && slash < path.length() - 1 ? path.substring(slash + 1) : path;
    }

    /**
     * MIME type from the file's extension, defaulting to "video/mp4" when there is no usable
     * extension or no known type. Example: "/cache/x.pdf" gives "application/pdf".
     */
    private String guessMimeFromVideoPath(String path) {
        if (path == null) {
            return "video/mp4";
        }
        int dot = path.lastIndexOf('.');
        // A dot at index 0 or at the end does not count as an extension.
        if (dot > 0 && dot < path.length() - 1) {
            String mime = getMimeTypeFromExtension(path.substring(dot + 1));
            if (mime != null && mime.length() > 0) {
                return mime;
            }
        }
        return "video/mp4";
    }

    /**
     * Copy of OkGo's shared client with longer timeouts for large video uploads; connection pool
     * and interceptors stay shared.
     */
    private okhttp3.OkHttpClient buildSpaceUploadOkHttpClient() {
        return OkGo.getInstance()
                .getOkHttpClient()
                .newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Uploads one file as multipart form data with parentId (defaulting to "0"), fileName and the
     * file. Success means a 2xx status and a body that is empty, not JSON, or JSON whose "code" is
     * 200 or missing. Example: {"code":500} gives false.
     */
    private boolean postSpaceFileMultipartUpload(okhttp3.OkHttpClient client, String url, String token, String parentId,
            String fileName, File file) throws IOException {
        String mime = guessMimeFromVideoPath(file.getAbsolutePath());
        // The file part's type comes from its extension, so a staged "x.mp4" is sent as
        // "video/mp4".
        okhttp3.RequestBody fileBody = okhttp3.RequestBody.create(okhttp3.MediaType.parse(mime), file);
        okhttp3.MultipartBody body = new okhttp3.MultipartBody.Builder()
                .setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("parentId", parentId == null ? "0" : parentId)
                .addFormDataPart("fileName", fileName)
                .addFormDataPart("file", fileName, fileBody)
                .build();
        // An authorization passed by the page is used as it is. Otherwise the app's own credential
        // is added only when the URL is on the app's server.
        okhttp3.Request.Builder rb = new okhttp3.Request.Builder().url(url).post(body);
        // 优先使用前端传入的 authorization，否则回退到原生 token（仅限本应用的服务器）
        if (!TextUtils.isEmpty(token)) {
            rb.header("Authorization", token);
        } else if (Constants.isServerUrl(url)) {
            try {
                String auth = HttpUtils.getAuthorization();
                if (!TextUtils.isEmpty(auth)) {
                    rb.header("Authorization", auth);
                }
            } catch (Exception ignored) {
            }
        }
        try {
            // Version and platform headers are sent on every upload; a failure to read the version
            // only drops that header.
            rb.header("version", AppUtils.getAppVersionName());
        } catch (Exception ignored) {
        }
        rb.header("platform", "8");
        okhttp3.Request req = rb.build();
        // A synchronous call, so this method must run on a worker thread, as
        // uploadSpaceNativeVideos does.
        okhttp3.Response resp = client.newCall(req).execute();
        try {
            if (!resp.isSuccessful()) {
                return false;
            }
            // The body is read once and closed in the finally below.
            String json = resp.body() != null ? resp.body().string() : "";
            if (TextUtils.isEmpty(json)) {
                return true;
            }
            try {
                JSONObject jo = new JSONObject(json);
                // A missing "code" defaults to 200 and counts as success.
                int code = jo.optInt("code", 200);
                return code == 200;
            } catch (JSONException ignored) {
                return true;
            }
        } finally {
            if (resp != null) {
                resp.close();
            }
        }
    }

    /**
     * Uploads staged videos one at a time. Input is
     * {"uploadUrl","authorization","parentId","items":[{"nativeVideoId","fileName"}]}. The counts
     * and the first error message go to the page through onSpaceNativeVideoUploadResult.
     */
    @JavascriptInterface
    public void uploadSpaceNativeVideos(final String json) {
        new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                int success = 0;
                                int fail = 0;
                                String firstErr = "";
                                try {
                                    JSONObject root = new JSONObject(json);
                                    // Missing uploadUrl or items throws and ends the whole batch,
                                    // reporting the counts reached so far with that error text.
                                    String uploadUrl = root.getString("uploadUrl");
                                    String token = root.optString("authorization", "");
                                    String parentId = root.optString("parentId", "0");
                                    JSONArray items = root.getJSONArray("items");
                                    okhttp3.OkHttpClient client = buildSpaceUploadOkHttpClient();
                                    for (int i = 0; i < items.length(); i++) {
                                        JSONObject item = items.getJSONObject(i);
                                        String nativeId = item.getString("nativeVideoId");
                                        String fileName = item.optString("fileName", "video.mp4");
                                        // An id not in the staging map, for example one dropped by
                                        // a cancel, counts as a failure without any request.
                                        String path = spaceNativeVideoStaging.get(nativeId);
                                        if (TextUtils.isEmpty(path)) {
                                            fail++;
                                            continue;
                                        }
                                        File file = new File(path);
                                        if (!file.exists() || !file.isFile()) {
                                            // An entry whose file is gone is removed, so it cannot
                                            // be retried.
                                            spaceNativeVideoStaging.remove(nativeId);
                                            fail++;
                                            continue;
                                        }
                                        try {
                                            boolean ok = postSpaceFileMultipartUpload(client, uploadUrl, token, parentId,
                                                fileName, file);
                                            if (ok) {
                                                // Only uploaded entries are removed. Entries
                                                // rejected by the server stay staged, so the page
                                                // can retry with the same id.
                                                spaceNativeVideoStaging.remove(nativeId);
                                                success++;
                                            } else {
                                                fail++;
                                            }
                                        } catch (IOException ex) {
                                            ex.printStackTrace();
                                            fail++;
                                            // Only the first network error message is kept. Server
                                            // rejections add to the failure count without a
                                            // message.
                                            if (TextUtils.isEmpty(firstErr)) {
                                                firstErr = ex.getMessage() != null ? ex.getMessage() : "网络错误";
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A parse or setup error overwrites any network message
                                    // collected so far.
                                    firstErr = e.getMessage() != null ? e.getMessage() : "参数错误";
                                }
                                final int ok = success;
                                final int ng = fail;
                                final String err = firstErr;
                                runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                notifySpaceNativeVideoUploadResultJs(ok, ng, err);
                                            }
                                        });
                            }
                        })
                .start();
    }

    /**
     * Sends {"successCount","failCount","message"} to the page when its handler exists. Must run
     * on the UI thread, where the caller posts it.
     */
    private void notifySpaceNativeVideoUploadResultJs(int success, int fail, String message) {
        if (wvMakeWork == null) {
            return;
        }
        try {
            JSONObject o = new JSONObject();
            o.put("successCount", success);
            o.put("failCount", fail);
            o.put("message", message == null ? "" : message);
            String js =
                    "javascript:typeof window.onSpaceNativeVideoUploadResult==='function'&&window.onSpaceNativeVideoUploadResult("
                            + o.toString()
                            + ")";
            wvMakeWork.evaluateJavascript(js, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * MIME type for an extension given with or without a dot and in any case; ".WAV" gives
     * "audio/wav". Unlisted extensions use MimeTypeMap and may return null.
     */
    private String getMimeTypeFromExtension(String extension) {
        if (extension == null) return null;
        extension = extension.trim().toLowerCase();
        // Both accept types such as ".pdf" and bare extensions such as "pdf" are handled.
        if (extension.startsWith(".")) extension = extension.substring(1);

        switch (extension) {
            case "wav":
                return "audio/wav";
            case "mp3":
                return "audio/mpeg";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "txt":
                return "text/plain";
            case "pdf":
                return "application/pdf";
            default:
                // 使用系统 MimeTypeMap 作为后备
                return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
    }

    /**
     * Tells the page it is running on Android; called after every page load.
     */
    public void login() {
        wvMakeWork.evaluateJavascript("javascript:syncPlatform('android')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

                // 不用操作
            }
        });
    }

    /**
     * Creates the WeChat API object and registers the app with WeChat; all later WeChat requests
     * go through api.
     */
    private void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);

        // 将应用的appId注册到微信
        api.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * Starts a WeChat login. The progress dialog stays up until mReceiver gets the result
     * broadcast and dismisses it.
     */
    @JavascriptInterface
    public void wxLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress();
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // The state value "wxlogin" tells this request apart from bindwx's "mine_auth"
                // when the result comes back.
                req.state = "wxlogin";
                api.sendReq(req);
            }
        });
    }

    /**
     * Phone number kept between callphone and the permission result, which then calls
     * makePhoneCall.
     */
    private String _phoneNumber;

    /**
     * Opens the dialer for the number. Without CALL_PHONE the page shows notice "3" and permission
     * request 3 is made, and onRequestPermissionsResult continues the flow.
     */
    @JavascriptInterface
    public void callphone(String phoneNumber) {
        this._phoneNumber = phoneNumber;

        // 检查是否有拨打电话的权限
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            showPermissionNotice("3");
            // 如果没有权限，动态请求权限
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, 3);
        } else {
            // 如果已经有权限，直接打开拨号
            makePhoneCall();
        }
    }

    /**
     * ACTION_DIAL only fills in the dialer; the user still places the call. The number is added to
     * "tel:" without encoding.
     */
    private void makePhoneCall() {
        // 打开拨号界面
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent
                .setData(android.net.Uri.parse("tel:" + this._phoneNumber));
        startActivity(intent);
    }

    /**
     * Same as wxLogin but with state "mine_auth" and no progress dialog, for linking WeChat to an
     * existing account.
     */
    @JavascriptInterface
    public void bindwx() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "mine_auth";
                api.sendReq(req);
            }
        });
    }

    /**
     * Decodes a data URL's base64 part into a bitmap. Returns null when there is no comma, the
     * base64 is invalid, or the bytes are not an image.
     */
    public Bitmap base64ToBitmap(String base64Data) {
        try {
            // Takes the text after the first comma. Example: "data:image/png;base64,AAAA" gives
            // "AAAA".
            String base64Image = base64Data.split(",")[1];
            byte[] decodedBytes = Base64.decode(base64Image, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Set once both SoundFonts have loaded; it gates the one-time block in onPageFinished.
     */
    private boolean _isFinishLoadFont = false;

    /**
     * Saves a data-URL image as IMG_<millis>.jpg in a folder under external storage, falling back
     * to app-specific storage, then adds it to MediaStore. Without write permission on Android 6+
     * the image is not saved on this call: the request is made and a failure toast appears.
     */
    @JavascriptInterface
    public void saveImage(String base64) {
        String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        File dir = null;
        // On Android 6+ the permission is checked at runtime. Request code 111 has no case in
        // onRequestPermissionsResult, so the page must call again after granting.
        if ((VERSION.SDK_INT >= VERSION_CODES.M)) {
            int permission = ActivityCompat.checkSelfPermission(this, PERMISSIONS_STORAGE[0]);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有写文件的权限，去申请读写文件的权限，系统会弹出权限许可对话框
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
            } else {
                dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "chori");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // When the public folder cannot be created, the app-specific external directory is
                // used instead.
                if (!dir.exists()) {
                    dir = getExternalFilesDir(null);
                }
            }
        } else {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "chori");
            if (!dir.exists()) {  //判断文件夹是否存在，如果不存在就创建，否则不创建
                dir.mkdirs();
            }
            if (!dir.exists()) {
                dir = getExternalFilesDir(null);
            }
        }


        // Millisecond timestamps keep file names apart between saves.
        String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
        if (dir != null && dir.exists()) {
            File file = new File(dir, fileName);
            try (FileOutputStream fos = new FileOutputStream(file)) {//获得文件流
                if (VERSION.SDK_INT >= VERSION_CODES.N) {
                    VmPolicy.Builder builder = new VmPolicy.Builder();
                    // Replaces the whole process's VM policy with an empty one, which turns off
                    // StrictMode VM checks such as file URI exposure detection.
                    StrictMode.setVmPolicy(builder.build());
                }
                Bitmap bitmap = base64ToBitmap(base64);
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);//压缩图片
                    fos.flush();
                    // The stream is closed before onSaveSuccess reads the file back;
                    // try-with-resources then closes it again without effect.
                    fos.close();
                    onSaveSuccess(this, file);
                } else {
                    // A failed decode leaves an empty file, which is deleted.
                    file.delete();
                    MyToastUtil.showToast("保存图片失败");
                }

            } catch (IOException e) {
                file.delete();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyToastUtil.showToast("保存图片失败");
                    }
                });

                e.printStackTrace();
            }
        } else {
            MyToastUtil.showToast("保存图片失败");
        }


    }

    /**
     * SPUtils key for a JSON map of fileId to {"path","kind","savedAt"}, recording where each
     * cloud-space file was saved.
     */
    private static final String SP_KEY_SPACE_DOWNLOADS = "space_file_downloads";

    /**
     * Loads the download record map. A missing or broken value gives an empty map, so one bad
     * write does not block later checks.
     */
    private JSONObject loadSpaceDownloadMap() {
        try {
            String raw = SPUtils.getInstance().getString(SP_KEY_SPACE_DOWNLOADS, "");
            if (StringUtils.isEmpty(raw)) {
                return new JSONObject();
            }
            return new JSONObject(raw);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Synchronized because downloads finish on separate threads, and without a lock two
     * read-modify-write cycles could overwrite each other's entries.
     */
    private synchronized void saveSpaceDownloadRecord(String fileId, String path, String kind)
            throws JSONException {
        JSONObject all = loadSpaceDownloadMap();
        JSONObject o = new JSONObject();
        o.put("path", path);
        o.put("kind", kind);
        o.put("savedAt", System.currentTimeMillis());
        all.put(fileId, o);
        SPUtils.getInstance().put(SP_KEY_SPACE_DOWNLOADS, all.toString());
    }

    /**
     * Removes a stale record, using the same lock as saving.
     */
    private synchronized void removeSpaceDownloadRecord(String fileId) {
        try {
            JSONObject all = loadSpaceDownloadMap();
            all.remove(fileId);
            SPUtils.getInstance().put(SP_KEY_SPACE_DOWNLOADS, all.toString());
        } catch (Exception ignored) {
        }
    }

    /**
     * A content URI counts as present if it can be opened; a file path if it exists. An empty path
     * is reported missing.
     */
    private boolean verifyStoredPathExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Gallery downloads are stored as content URIs, so they are checked through the provider.
        if (path.startsWith("content:")) {
            try {
                InputStream in = getContentResolver().openInputStream(Uri.parse(path));
                if (in != null) {
                    in.close();
                    return true;
                }
            } catch (Exception ignored) {
            }
            return false;
        }
        return new File(path).exists();
    }

    /**
     * Copies in 8 KB blocks and flushes the output. Neither stream is closed; the callers own
     * them.
     */
    private static void copyStreamToStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        out.flush();
    }

    /**
     * MIME type for a downloaded file: known extensions first, then the page's fileType prefix,
     * then "application/octet-stream". Examples: "clip.MOV" gives "video/quicktime", and "photo"
     * with fileType "image" gives "image/jpeg".
     */
    private String guessMimeForSpaceFile(String fileName, String fileType) {
        String fn = fileName == null ? "" : fileName.toLowerCase(Locale.US);
        if (fn.endsWith(".png")) {
            return "image/png";
        }
        if (fn.endsWith(".webp")) {
            return "image/webp";
        }
        if (fn.endsWith(".jpg") || fn.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (fn.endsWith(".gif")) {
            return "image/gif";
        }
        if (fn.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (fn.endsWith(".mov")) {
            return "video/quicktime";
        }
        if (fn.endsWith(".webm")) {
            return "video/webm";
        }
        if (fn.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        if (fn.endsWith(".wav")) {
            return "audio/wav";
        }
        if (fn.endsWith(".ogg")) {
            return "audio/ogg";
        }
        if (fn.endsWith(".pdf")) {
            return "application/pdf";
        }
        // Reached only when the name has no listed extension, so the page's category decides a
        // generic type.
        String t = (fileType == null ? "" : fileType).toLowerCase(Locale.US);
        if (t.startsWith("image")) {
            return "image/jpeg";
        }
        if (t.startsWith("video")) {
            return "video/mp4";
        }
        if (t.startsWith("audio")) {
            return "audio/mpeg";
        }
        return "application/octet-stream";
    }

    /**
     * Makes a file name fit for a single directory entry. Example: "../a/b.txt" gives "__a_b.txt".
     * An empty name gives "download.bin".
     */
    private String sanitizeSpaceFileName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "download.bin";
        }
        // ".." is replaced before the slashes, so no parent reference is left in the name.
        String n = name.replace("..", "_").replace("/", "_").replace("\\", "_");
        // Names are cut to 120 characters, which can remove the extension of a very long name.
        if (n.length() > 120) {
            n = n.substring(0, 120);
        }
        return n.length() == 0 ? "download.bin" : n;
    }

    /**
     * Calls a page function with a JSON object, from any thread. The payload is passed as a quoted
     * string and parsed in the page, and the call runs only if the function exists.
     */
    private void invokeSpaceFileJs(String functionName, JSONObject payload) {
        String json = payload.toString();
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (wvMakeWork == null) {
                            return;
                        }
                        // JSONObject.quote escapes the JSON for a JS string, and JSON.parse turns
                        // it back into an object.
                        String js =
                                "javascript:typeof window."
                                        + functionName
                                        + "===\"function\"&&window."
                                        + functionName
                                        + "(JSON.parse("
                                        + JSONObject.quote(json)
                                        + "))";
                        wvMakeWork.evaluateJavascript(js, null);
                    }
                });
    }

    /**
     * Downloads a URL into a new temp file in the cache directory with OkGo's shared client. A
     * non-2xx status throws an IOException such as "HTTP 404". The caller must delete the returned
     * file.
     */
    private File downloadSpaceUrlToTemp(String urlString) throws IOException {
        okhttp3.OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        okhttp3.Request request =
                new okhttp3.Request.Builder()
                        .url(urlString)
                        .get()
                        .header("User-Agent", "Chori-Android-H5/1.0")
                        .build();
        // createTempFile gives each download its own file, so parallel downloads do not clash.
        File tmp =
                File.createTempFile("space_dl_", ".bin", getCacheDir());
        try (okhttp3.Response resp = client.newCall(request).execute()) {
            // A missing body is treated like an HTTP error.
            if (!resp.isSuccessful() || resp.body() == null) {
                throw new IOException("HTTP " + resp.code());
            }
            try (FileOutputStream fos = new FileOutputStream(tmp);
                InputStream in = resp.body().byteStream()) {
                copyStreamToStream(in, fos);
            }
        } catch (IOException e) {
            // Any IO failure deletes the partial file before passing the error on.
            tmp.delete();
            throw e;
        }
        return tmp;
    }

    /**
     * Copies a file into the shared Pictures or Movies collection and returns its content URI. On
     * Android 10+ the item goes under a fixed app subfolder and is hidden while pending until the
     * copy is done.
     */
    private Uri insertSpaceMediaAndCopy(
            File srcFile, String displayName, String mime, boolean isVideo) throws IOException {
        ContentResolver cr = getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        cv.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        cv.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000L);
        cv.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000L);
        // RELATIVE_PATH and IS_PENDING exist only from Android 10. Older versions let MediaStore
        // choose the location.
        if (VERSION.SDK_INT >= VERSION_CODES.Q) {
            cv.put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    isVideo
                            ? Environment.DIRECTORY_MOVIES + "/Chori"
                            : Environment.DIRECTORY_PICTURES + "/Chori");
            // While pending, other apps cannot see the half-written file.
            cv.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }
        Uri uri =
                cr.insert(
                        isVideo
                                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        cv);
        if (uri == null) {
            throw new IOException("MediaStore insert failed");
        }
        try (OutputStream out = cr.openOutputStream(uri);
            InputStream in = new FileInputStream(srcFile)) {
            if (out == null) {
                throw new IOException("openOutputStream null");
            }
            copyStreamToStream(in, out);
        }
        // Clearing IS_PENDING publishes the finished file to the gallery.
        if (VERSION.SDK_INT >= VERSION_CODES.Q) {
            ContentValues done = new ContentValues();
            done.put(MediaStore.MediaColumns.IS_PENDING, 0);
            cr.update(uri, done, null, null);
        }
        return uri;
    }

    /**
     * Saves non-media downloads in app-specific Documents/space_downloads, or in the internal
     * files directory when external storage is unavailable. Returns the absolute path.
     */
    private String saveSpaceFileToSandbox(File srcFile, String fileName) throws IOException {
        File docsRoot =
                getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        // getExternalFilesDir returns null when external storage is not usable, hence the
        // fallback.
        File baseRoot = docsRoot == null ? getFilesDir() : docsRoot;
        File dir = new File(baseRoot, "space_downloads");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("mkdir space_downloads failed");
        }
        File outFile = new File(dir, fileName);
        // An existing file with the same name is replaced. If it cannot be deleted, the new copy
        // gets a "<millis>_" prefix.
        if (outFile.exists() && !outFile.delete()) {
            outFile = new File(dir, System.currentTimeMillis() + "_" + fileName);
        }
        try (InputStream in = new FileInputStream(srcFile);
            FileOutputStream out = new FileOutputStream(outFile)) {
            copyStreamToStream(in, out);
        }
        return outFile.getAbsolutePath();
    }

    /**
     * Tells the page, through onSpaceFileDownloadCheck, whether a file id was downloaded and is
     * still on the device. The answer is {"fileId","exists","path","kind"}, and an "error" field
     * is added on failure.
     */
    @JavascriptInterface
    public void querySpaceFileDownloaded(final String fileId) {
        new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                JSONObject resp = new JSONObject();
                                try {
                                    resp.put("fileId", fileId == null ? "" : fileId);
                                    // Empty ids get a not-found answer without touching storage.
                                    if (TextUtils.isEmpty(fileId)) {
                                        resp.put("exists", false);
                                        resp.put("path", "");
                                        resp.put("kind", "");
                                        invokeSpaceFileJs("onSpaceFileDownloadCheck", resp);
                                        return;
                                    }
                                    JSONObject map = loadSpaceDownloadMap();
                                    if (!map.has(fileId)) {
                                        resp.put("exists", false);
                                        resp.put("path", "");
                                        resp.put("kind", "");
                                        invokeSpaceFileJs("onSpaceFileDownloadCheck", resp);
                                        return;
                                    }
                                    JSONObject rec = map.getJSONObject(fileId);
                                    String path = rec.optString("path", "");
                                    String kind = rec.optString("kind", "sandbox");
                                    // The stored path is checked again because the user may have
                                    // deleted the file outside the app.
                                    boolean ok = verifyStoredPathExists(path);
                                    resp.put("exists", ok);
                                    resp.put("path", path);
                                    resp.put("kind", kind);
                                    // A stale record is removed, so the next check for this id
                                    // answers from the map alone.
                                    if (!ok) {
                                        removeSpaceDownloadRecord(fileId);
                                    }
                                    invokeSpaceFileJs("onSpaceFileDownloadCheck", resp);
                                } catch (Exception e) {
                                    // On any error the page still gets a not-found answer with the
                                    // error text.
                                    try {
                                        resp.put("fileId", fileId == null ? "" : fileId);
                                        resp.put("exists", false);
                                        resp.put("path", "");
                                        resp.put("kind", "");
                                        resp.put("error", e.getMessage() == null ? "check failed" : e.getMessage());
                                    } catch (JSONException ignored) {
                                    }
                                    invokeSpaceFileJs("onSpaceFileDownloadCheck", resp);
                                }
                            }
                        })
                .start();
    }

    /**
     * Downloads a cloud-space file from {"fileId","url","fileName","fileType"}. Images and videos
     * go to the gallery, everything else to app storage. The result is recorded for
     * querySpaceFileDownloaded and reported through onSpaceFileDownloadResult.
     */
    @JavascriptInterface
    public void downloadSpaceFile(final String jsonPayload) {
        new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                JSONObject resp = new JSONObject();
                                File temp = null;
                                try {
                                    // A null payload is parsed as "{}", which then fails the url
                                    // and fileId check.
                                    JSONObject in = new JSONObject(jsonPayload == null ? "{}" : jsonPayload);
                                    String fileId = in.optString("fileId", "");
                                    String url = in.optString("url", "");
                                    String fileNameRaw = in.optString("fileName", "download");
                                    String fileType = in.optString("fileType", "other");
                                    resp.put("fileId", fileId);
                                    // Both url and fileId are needed; the id is the key of the
                                    // download record.
                                    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileId)) {
                                        resp.put("success", false);
                                        resp.put("message", "参数无效");
                                        invokeSpaceFileJs("onSpaceFileDownloadResult", resp);
                                        return;
                                    }
                                    // The download is done in full before any save, so a failed
                                    // download leaves nothing in the gallery or app storage.
                                    temp = downloadSpaceUrlToTemp(url);
                                    String safeName = sanitizeSpaceFileName(fileNameRaw);
                                    String mime = guessMimeForSpaceFile(safeName, fileType);
                                    // The type is matched by lower-case prefix. Example:
                                    // "Video/mp4" goes to the gallery as a video.
                                    String ft = fileType.toLowerCase(Locale.US);
                                    String kind;
                                    String storedPath;
                                    if (ft.startsWith("image")) {
                                        storedPath =
                                                insertSpaceMediaAndCopy(temp, safeName, mime, false).toString();
                                        kind = "gallery";
                                    } else if (ft.startsWith("video")) {
                                        storedPath =
                                                insertSpaceMediaAndCopy(temp, safeName, mime, true).toString();
                                        kind = "gallery";
                                    } else {
                                        storedPath = saveSpaceFileToSandbox(temp, safeName);
                                        kind = "sandbox";
                                    }
                                    // The record is written only after the file is stored.
                                    saveSpaceDownloadRecord(fileId, storedPath, kind);
                                    resp.put("success", true);
                                    resp.put("path", storedPath);
                                    resp.put("kind", kind);
                                    resp.put(
                                            "message",
                                            "gallery".equals(kind)
                                                    ? "已保存到相册"
                                                    : "已保存到应用目录");
                                    invokeSpaceFileJs("onSpaceFileDownloadResult", resp);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    try {
                                        resp.put("success", false);
                                        resp.put(
                                                "message",
                                                e.getMessage() == null ? "下载失败" : e.getMessage());
                                        invokeSpaceFileJs("onSpaceFileDownloadResult", resp);
                                    } catch (JSONException ignored) {
                                    }
                                } finally {
                                    // The temp file is deleted on every outcome, since the saved
                                    // copy lives elsewhere.
                                    if (temp != null && temp.exists()) {
                                        //noinspection ResultOfMethodCallIgnored
                                        temp.delete();
                                    }
                                }
                            }
                        })
                .start();
    }

    /**
     * Reads a whole file into a byte array sized from file.length(). Files over 2 GB overflow the
     * int size. A file that is shorter than its reported length throws.
     */
    private static byte[] readFileToByteArray(File file) throws IOException {
        byte[] buffer = new byte[(int) file.length()];
        try (FileInputStream inputStream = new FileInputStream(file)) {
            int remaining = buffer.length;
            int offset = 0;
            // read may return fewer bytes than asked, so reading loops until the buffer is full or
            // the stream ends.
            while (offset < remaining) {
                int bytesRead = inputStream.read(buffer, offset, remaining - offset);
                if (bytesRead < 0) {
                    break;
                }
                offset += bytesRead;
            }
            // Ending early means the file shrank during the read, so it is treated as an error
            // rather than returning partly zero bytes.
            if (offset < remaining) {
                throw new IOException("Could not completely read the file " + file.getName());
            }
        }
        return buffer;
    }

    /**
     * Adds the saved JPEG to the MediaStore image collection and copies its bytes in. The image
     * then exists both in the external folder and as a gallery entry. The user sees a success or
     * failure toast.
     */
    private void onSaveSuccess(Context context, File file) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        // Insert creates the row first; the bytes are written through its output stream.
        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            try (OutputStream os = context.getContentResolver().openOutputStream(uri)) {
                os.write(readFileToByteArray(file));
                MyToastUtil.showToast("保存图片成功");
            } catch (IOException e) {
                e.printStackTrace();
                if (uri != null) {
                    // A failed copy removes the half-made gallery row.
                    cr.delete(uri, null, null);
                }
                MyToastUtil.showToast("保存图片失败");
            }
        } else {
            MyToastUtil.showToast("保存图片失败");
        }
    }

    /**
     * Page permission request by type: "1" asks for recording (with audio settings, request code
     * 1), "2" for camera (code 2), and "4" only shows the microphone notice. Any other value does
     * nothing. When the permission is already held, the page gets grantedPermission at once.
     */
    @SuppressLint("InlinedApi")
    @JavascriptInterface
    public void requestPermission(String type) {
        // type must not be null: equals is called on it.
        if (type.equals("1")) {// 录音权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // 没有权限时向系统申请
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS}, 1);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wvMakeWork.evaluateJavascript("javascript:grantedPermission('" + Manifest.permission.RECORD_AUDIO + "')", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }
                });

            }
        } else if (type.equals("2")) {// 相机权限

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PermissionsConstant.PERMISSIONS_CAMERA, 2);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wvMakeWork.evaluateJavascript("javascript:grantedPermission('" + Manifest.permission.CAMERA + "')", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }
                });

            }
        } else if (type.equals("4")) {// 未授予录音权限时显示提示

            // Type "4" shows the page's explanation only; it makes no system request.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                showPermissionNotice("4");
            }

        }
    }

    /**
     * Answers requests 1 and 2 with grantedPermission or refusePermission plus the permission
     * name, and finishes request 3 by opening the dialer. Other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Only the first result is checked, which for request 1 is RECORD_AUDIO.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    wvMakeWork.evaluateJavascript("javascript:grantedPermission('" + Manifest.permission.RECORD_AUDIO + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                } else {
                    wvMakeWork.evaluateJavascript("javascript:refusePermission('" + Manifest.permission.RECORD_AUDIO + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                }
                break;
            case 2:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    wvMakeWork.evaluateJavascript("javascript:grantedPermission('" + Manifest.permission.CAMERA + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                } else {
                    wvMakeWork.evaluateJavascript("javascript:refusePermission('" + Manifest.permission.CAMERA + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                }
                break;

            // The call permission was requested by callphone, so the stored number is dialled.
            case 3:
                // 检查拨打电话的权限是否被授予
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 如果权限被授予，打开拨号
                    makePhoneCall();
                } else {
                    // 如果权限未被授予，提示用户
                    ToastUtils.showShort("请打开应用拨打电话权限！");
                }
                break;
        }
    }

    /**
     * Opens the picture picker for the slots left out of nine. Example: count 4 gives max 5.
     * Counts above nine give a negative max.
     */
    @JavascriptInterface
    public void selectPictures(int count) {
        Intent intent = new Intent(this, WorkSelectPictureActivity.class);
        // The picked images come back as a WorkPushAssetsEvent in getPath.
        intent.putExtra("max", 9 - count);
        startActivity(intent);

    }

    /**
     * Shares plain text to a WeChat chat. api must already be registered by regToWx.
     */
    @JavascriptInterface
    public void shareToWx(String text) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A fixed transaction id, so replies to separate shares cannot be told apart by it.
        req.transaction = "21";
        req.message = msg;
        // 默认SendMessageToWX.Req.WXSceneSession是分享给朋友，WXSceneTimeline为分享到朋友圈
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // 调用api接口发送数据到微信
        api.sendReq(req);
    }

    /**
     * Tells the page through changeLacenty whether a Bluetooth audio device is connected, sending
     * 'bluetooth' or 'nobluetooth'.
     */
    @SuppressLint("InlinedApi")
    @JavascriptInterface
    public void nativeAskBlueToothConect() {
        // 判断蓝牙是否连接，返回提示给H5
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Boolean isHeadphoneConnected = false;
                // 判断蓝牙耳机是否已连接
                if (isBlueToothConect()) {
                    wvMakeWork.evaluateJavascript("javascript:changeLacenty('bluetooth')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                } else {
                    wvMakeWork.evaluateJavascript("javascript:changeLacenty('nobluetooth')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Reports '1' to nativeHeadsetCheck for a wired headset, USB headset, USB output device or any
     * connected Bluetooth profile, and '0' otherwise.
     */
    @JavascriptInterface
    public void nativeHeadsetCheck() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // GET_DEVICES_ALL lists inputs and outputs, so the USB device case checks isSink
                // to count only outputs.
                AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
                boolean isHeadphoneConnected = false;
                for (AudioDeviceInfo device : devices) {
                    if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                            || device.getType() == AudioDeviceInfo.TYPE_USB_HEADSET) {
                        isHeadphoneConnected = true;
                        break;
                    }
                    // Plain USB devices count only when they play audio.
                    if (device.getType() == AudioDeviceInfo.TYPE_USB_DEVICE && device.isSink()) {
                        isHeadphoneConnected = true;
                        break;
                    }
                }
                // 检测到耳机设备或蓝牙已连接，都告诉H5用了耳机
                if (isHeadphoneConnected || isBlueToothConect()) {
                    wvMakeWork.evaluateJavascript("javascript:nativeHeadsetCheck('1')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                } else {
                    wvMakeWork.evaluateJavascript("javascript:nativeHeadsetCheck('0')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Sends a WeChat payment using the page's order fields under lowercase keys. Missing keys
     * become empty strings. The result comes back as a paySuccess or payFail broadcast handled by
     * mReceiver.
     */
    @JavascriptInterface
    public void WechatPay(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            PayReq req = new PayReq();
            req.appId = jsonObject.optString("appid");
            req.partnerId = jsonObject.optString("partnerid");
            req.prepayId = jsonObject.optString("prepayid");
            req.packageValue = jsonObject.optString("package");
            req.nonceStr = jsonObject.optString("noncestr");
            req.timeStamp = jsonObject.optString("timestamp");
            req.sign = jsonObject.optString("sign");
            // sendReq hands the request to WeChat; the payment result arrives through mReceiver.
            api.sendReq(req);
        } catch (JSONException e) {
            // Only invalid JSON is reported here; a rejected request is not.
            ToastUtils.showShort("请求支付失败！");
            e.printStackTrace();
        }
    }

    /**
     * Starts an Alipay payment from the page's order string. An empty order is reported as failed
     * at once. The sandbox or live environment is chosen per order before the worker thread calls
     * payV2.
     */
    @JavascriptInterface
    public void Alipay(String orderInfo) {
        String orderInfoUnwrapped = unwrapAlipayOrderInfo(orderInfo);
        if (TextUtils.isEmpty(orderInfoUnwrapped)) {
            ToastUtils.showShort("支付参数为空");
            notifyH5PayFail("");
            return;
        }
        // The environment is set on every call, so one sandbox order does not leave later live
        // orders in the sandbox.
        applyAlipayEnv(orderInfoUnwrapped);
        // Only the length and the first 40 characters of the order are logged.
        Log.i("NewH5Activity", "Alipay orderInfo len=" + orderInfoUnwrapped.length()
            + ", prefix=" + orderInfoUnwrapped
            .substring(0, Math.min(40, orderInfoUnwrapped.length())));
        final String orderInfoForSdk = orderInfoUnwrapped;
        // payV2 blocks until the user finishes or leaves the payment, so it runs on its own thread
        // and posts the result map to mHandler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(NewH5Activity.this);
                // The second argument asks the SDK to show its loading indicator.
                Map<String, String> result = alipay.payV2(orderInfoForSdk, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }


    /**
     * 调试构建或沙箱应用的订单走支付宝沙箱环境，否则使用线上环境。
     */
    private static void applyAlipayEnv(String orderInfo) {
        // Sandbox is chosen for debug builds or orders with the sandbox app id; every other order
        // switches back to live.
        boolean sandbox = Constants.isDEBUG() || isAlipaySandboxOrder(orderInfo);
        if (sandbox) {
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
            Log.i("NewH5Activity", "Alipay EnvUtils=SANDBOX");
        } else {
            // 切回线上环境，之前的沙箱订单不影响这一单
            EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
            Log.i("NewH5Activity", "Alipay EnvUtils=ONLINE");
        }
    }

    /**
     * The sandbox app id is matched both raw and URL-encoded, with "=" written as "%3D".
     */
    private static boolean isAlipaySandboxOrder(String orderInfo) {
        if (TextUtils.isEmpty(orderInfo)) {
            return false;
        }
        // Plain substring tests, so the app id can appear anywhere in the order string.
        return orderInfo.contains("app_id=YOUR_ALIPAY_SANDBOX_APP_ID")
            || orderInfo.contains("app_id%3DYOUR_ALIPAY_SANDBOX_APP_ID");
    }

    /** 去掉 JS 传参时常见的外层引号/转义。 */
    private static String unwrapAlipayOrderInfo(String orderInfo) {
        // Removes one layer of JSON-style quoting that the page may add. Example:
        // "\"a=1&b=\\\"x\\\"\"" gives a=1&b="x". Null gives "".
        if (orderInfo == null) {
            return "";
        }
        String s = orderInfo.trim();
        // Quotes are removed and escapes undone only when the string both starts and ends with a
        // quote.
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1);
            s = s.replace("\\\"", "\"").replace("\\\\", "\\");
        }
        return s.trim();
    }

    /**
     * Tells the page the payment succeeded. Skipped after onDestroy has nulled the WebView.
     */
    private void notifyH5PayFinish() {
        if (wvMakeWork == null) {
            return;
        }
        wvMakeWork.evaluateJavascript("javascript:payFinish('')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                // 不用操作
            }
        });
    }

    /**
     * Shows a toast and tells the page the payment failed. Status "6001" gets the cancelled
     * message and anything else the not-completed message.
     */
    private void notifyH5PayFail(String resultStatus) {
        // The toast is shown even when the WebView is already gone.
        String msgTip = TextUtils.equals(resultStatus, "6001") ? "支付已取消" : "支付未完成";
        Toast.makeText(getApplicationContext(), msgTip, Toast.LENGTH_SHORT).show();
        if (wvMakeWork == null) {
            return;
        }
        wvMakeWork.evaluateJavascript("javascript:payFail('')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                // 不用操作
            }
        });
    }

    /**
     * Opens this app's system settings page so the user can grant permissions that were denied.
     */
    @JavascriptInterface
    public void goPermissionSetting() {
        // 打开本应用的系统设置详情页
        Intent intent = new Intent()
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * Opens the voice recording screen, which returns its file as a WorkPushAssetsEvent.
     */
    @JavascriptInterface
    public void uploadAudio() {
        Intent intent = new Intent(this, WorkIssueVoiceActivity.class);
        startActivity(intent);
    }

    /**
     * Page-driven exit from this screen: the WebView cache is cleared, then the activity finishes
     * on the UI thread.
     */
    @JavascriptInterface
    public void backPre() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                wvMakeWork.clearCache(true);
                finish();
            }
        });
    }

    /**
     * Page-driven app exit: finishes every activity, then kills the process.
     */
    @JavascriptInterface
    public void closeApp() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                wvMakeWork.clearCache(true);
            }
        });
        // The process is killed right after the cache clear is posted to the UI thread.
        ActivityUtils.finishAllActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Stops the current recording without sending it: the flag makes callback.onFinish skip the
     * upload.
     */
    @JavascriptInterface
    public void exitRecord() {
        isUploadAudio = false;
        recorder.stop();
    }

    /**
     * Runs the update check on the UI thread because it may show a popup.
     */
    @JavascriptInterface
    public void aboutUpdate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkUpdateVersion();
            }
        });
    }

    /** 刷新 Gecko 策略并透传给 H5 */
    @JavascriptInterface
    public void getGeckoDecision() {
        // Page request to refresh the Gecko decision and receive it again through
        // syncGeckoDecision.
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        syncGeckoDecisionToH5(true);
                    }
                });
    }

    /**
     * Sends the cached decision without refreshing, as done after page loads.
     */
    private void syncGeckoDecisionToH5() {
        syncGeckoDecisionToH5(false);
    }

    /** @param refresh true 时刷新策略，false 时读取已有策略 */
    private void syncGeckoDecisionToH5(final boolean refresh) {
        // The JSON is passed as a raw JS argument, so it must be a valid object literal. An empty
        // result sends nothing.
        if (wvMakeWork == null) {
            return;
        }
        final String json =
                refresh
                        ? HarmonyOsUtils.refreshGeckoDecisionJson()
                        : HarmonyOsUtils.getGeckoDecisionJson();
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // No result callback is needed for this call.
        wvMakeWork.evaluateJavascript("javascript:syncGeckoDecision(" + json + ")", null);
    }

    @JavascriptInterface
    public void checkIsSupportCustomExercise() {
    }

    @JavascriptInterface
    public void takePhoto() {
    }

    /**
     * Opens the questionnaire screen with the page's URL under the "url" extra.
     */
    @JavascriptInterface
    public void toQuestionNaire(String uri) {
        Intent intent = new Intent(this, QuestionsActivity.class);

        startActivity(intent.putExtra("url", uri));
    }

    /**
     * Only asks for the recording permission. Recording itself starts with audioStart.
     */
    @JavascriptInterface
    public void startRecord() {
        requestPermission("1");

    }

    /**
     * Compares the cached server version info with the installed version code. A newer code opens
     * the update popup; an equal or older one shows an "already latest" toast.
     */
    public void checkUpdateVersion() {
        String updateData = SPUtils.getInstance().getString("updateData");
        if (!StringUtils.isEmpty(updateData)) {
            try {
                JSONObject data = new JSONObject(updateData);
                int m_nVerCode = HttpUtils.getAppVersionCode(this);
                // The server code is a string holding an integer. A non-numeric value throws, and
                // the catch skips the check.
                int version = Integer.parseInt(data.getString("code"));
                // Example: installed code 12 and server code "13" show the popup with "V" plus the
                // server's version name.
                if (m_nVerCode < version) {
                    UpdateAppPopupWindow window = new UpdateAppPopupWindow(this);
                    window.setCode("V" + data.getString("version"));
                    window.setContent(data.getString("description"));
                    window.setUpdateAppListener(new UpdateAppPopupWindow.UpdateAppListener() {
                        @Override
                        public void onYes() throws JSONException {
                            window.dismiss();
                            downloadApk(data.getString("downloadUrl"));
                        }

                        @Override
                        public void onNo() {
                            // Declining records that no update is wanted for now.
                            Constants.IS_UPDATE = false;
                            window.dismiss();
                        }
                    });
                    // The window behind is dimmed while the popup is shown and restored when it is
                    // dismissed.
                    NoticeUtils.setBackgroundAlpha(0.5f);
                    window.showAtLocation(wvMakeWork, Gravity.CENTER, 0, 0);
                    window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            NoticeUtils.setBackgroundAlpha(1f);
                        }
                    });
                } else {
                    Toast.makeText(this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Number of page loads that have received the sync calls in onPageFinished; it stops at 3.
     */
    private int _pageFirstLoadFinsh = 0;

    // 获取真实屏幕高度
    private int getRealScreenHeight() {
        // getRealMetrics includes the navigation bar, so height is measured against the whole
        // display.
        WindowManager windowManager = getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    // 监听键盘变化
    private void listenKeyboardChange() {
        // Watches layout changes to detect the soft keyboard and send its height in dp to the
        // page. It fires on every layout pass, so the page may get the same state many times.
        final View rootView = findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect); // 获取可视区域大小
                // The keyboard height is the display height minus the bottom of the visible frame.
                int screenHeight = getRealScreenHeight(); // 获取实际屏幕高度

                // 计算键盘的高度（实际屏幕高度 - 可视区域底部）
                int keypadHeight = screenHeight - rect.bottom;

                // 如果键盘高度在屏幕高度的 15%~60% 之间，说明键盘已经显示
                if (keypadHeight > screenHeight * 0.15 && keypadHeight < screenHeight * 0.6) {

                    // Example: a display 2400 pixels high with a visible bottom at 1500 gives 900
                    // pixels, which is 37.5% and between 15% and 60%, so the keyboard counts as
                    // shown. At density 3 that is 300 dp. Smaller gaps such as a navigation bar
                    // count as hidden.
                    int keypadHeightDp = (int)(keypadHeight / getResources().getDisplayMetrics().density);

                    // 键盘显示给H5
                    onKeyboardChange(true, keypadHeightDp);
                } else {
                    // 键盘隐藏给H5
                    onKeyboardChange(false, 0);
                }
            }
        });
    }
    /**
     * Sends keyboardup with the height in dp, or keyboarddown, on the UI thread.
     */
    public void onKeyboardChange(final boolean isVisible, final int keypadHeightDp) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isVisible) {
                    wvMakeWork.evaluateJavascript("javascript:keyboardup('" + keypadHeightDp + "')", null);
                } else {
                    wvMakeWork.evaluateJavascript("javascript:keyboarddown()", null);
                }
            }
        });
    }

    /**
     * Fetches version data from the server. If both the HTTP status and the body code are 200, it
     * caches the data under "updateData" and runs checkUpdateVersion.
     */
    private void requestForVersionInfo() {
        String url = Constants.URL("/v1/choir/version");
        ENet.get(url, this, new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                if (response.code() == 200) {
                    try {
                        JSONObject initResult = new JSONObject(response.body());
                        // The data is cached before the check so that aboutUpdate can use it later
                        // without a network call.
                        if (initResult.getInt("code") == 200) {
                            JSONObject updateData = initResult.getJSONObject("data");
                            SPUtils.getInstance().put("updateData", updateData.toString());
                            checkUpdateVersion();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                super.onError(response);
            }
        });
    }

    /**
     * Asks the user to install a new build. The dialog cannot be dismissed: confirming opens the
     * download URL in an external app, and cancelling kills the process.
     */
    private void downloadApk(String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("请下载最新安装包")
                .setCancelable(false)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //开启外部浏览器进行下载
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Declining ends the app, which makes the update required once this dialog
                        // is shown.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Asks for storage, microphone and camera together. On denial it shows a toast and tells the
     * page insertEarphones('0').
     */
    private void andPermission() {
        AndPermission.with(getApplicationContext())
                .permission(Permission.STORAGE, Permission.MICROPHONE, Permission.CAMERA)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        ToastUtils.showShort("请打开录音，存储等相关权限！");
                        wvMakeWork.evaluateJavascript("javascript:insertEarphones('0')", null);
                    }
                }).start();
    }

    // 打开原生URL
    @JavascriptInterface
    public void openNativeURL(String nativeURL) {
        // 创建一个意图，指定要打开的URI
        Uri uri = Uri.parse(nativeURL);
        // Opens any URI the page gives with ACTION_VIEW. If no app can handle it, startActivity
        // throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Asks for the microphone and, when it is granted, moves the page on with stepNext('2'). On
     * denial only a toast is shown.
     */
    @JavascriptInterface
    public void requestMicPermission() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AndPermission.with(getApplicationContext())
                        .permission(Permission.MICROPHONE)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, List<String> grantPermissions) {
                                wvMakeWork.evaluateJavascript("javascript:stepNext('2')", null);
                            }

                            @Override
                            public void onFailed(int requestCode, List<String> deniedPermissions) {
                                ToastUtils.showShort("请打开麦克风等相关权限！");
                            }
                        }).start();
            }
        });
    }

    /**
     * Starts native recording through AudioRecorder, which reports to the page through the
     * emitter.
     */
    @JavascriptInterface
    public void audioStart() {
        audioRecorder.startRecording();
    }

    /**
     * Sends the last recording to the page as WAV. Read errors are only logged, so the page gets
     * nothing.
     */
    @JavascriptInterface
    public void getRecordFile() {
        try {
            audioRecorder.sendWavToWebView();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets a push alias of type "customize" for this user. Success and failure are not reported to
     * the page.
     */
    @JavascriptInterface
    public void updatePushAlias(String aliasStr) {
        String aliasType = "customize";
        PushAgent.getInstance(getApplicationContext()).setAlias(aliasStr, aliasType, new UPushAliasCallback() {
            @Override
            public void onMessage(boolean b, String s) {

            }
        });
    }

    @JavascriptInterface
    public void removePushAlias(String aliasStr) {
        String aliasType = "customize";
        PushAgent.getInstance(getApplicationContext()).deleteAlias(aliasStr, aliasType, new UPushAliasCallback() {
            @Override
            public void onMessage(boolean b, String s) {

            }
        });
    }

    /**
     * The badge must be numeric: Integer.valueOf throws NumberFormatException otherwise.
     */
    @JavascriptInterface
    public void updatePushBadgeNumer(String badge) {
        PushAgent.getInstance(getApplicationContext()).setBadgeNum(Integer.valueOf(badge));
    }

    /**
     * Prompts the user to turn on notifications when they are off, at most once every three days.
     * The time of the last prompt is kept in "app_prefs".
     */
    @JavascriptInterface
    public void checkNoticeOpen() {
        SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
        long lastCheckTime = prefs.getLong("last_notification_check", 0);
        long currentTime = System.currentTimeMillis();
        // Whole days, rounded down. Example: 71 hours gives 2, so no prompt yet.
        long daysSinceLastCheck = (currentTime - lastCheckTime) / (1000 * 60 * 60 * 24);

        // When notifications are on, nothing happens and the timer is not touched.
        if (!NotificationUtils.isNotificationEnabled(this)) {
            // 从未提示过或距上次提示已满3天，才提示用户
            if (lastCheckTime == 0 || daysSinceLastCheck >= 3) {
                NotificationPrompt.showPermissionDialog(this);
                // The time is saved only when the prompt is shown.
                prefs.edit().putLong("last_notification_check", currentTime).apply();
            }
        }
    }

    /**
     * Shows the shared login dialog from the network helper.
     */
    @JavascriptInterface
    public void goLogin() {
        // 公共函数
        ENet.showDialog();

    }

    /**
     * Also called from onStop, so recording ends when the screen leaves the foreground.
     */
    @JavascriptInterface
    public void endRecord() {
        audioRecorder.stopRecording();

    }

    /**
     * Receives WeChat and payment results relayed as a local broadcast. Each extra is handled on
     * its own, so one broadcast may cause several page calls. Registered in initBindView and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override

        public void onReceive(Context context, Intent intent) {
            // Any broadcast ends the progress started by wxLogin.
            dismissProgress();
            String goLoginData = intent.getStringExtra("go_login");
            String openWebViewData = intent.getStringExtra("open_wechat_bind_page");
            String wechatAuthCodeForH5Data = intent.getStringExtra("send_code_for_h5bind");
            String paymentFinishData = intent.getStringExtra("paySuccess");
            String paymentFailData = intent.getStringExtra("payFail");
            String openWXLoginError = intent.getStringExtra("errMsg");
            // Payment results relayed here come from WeChat pay; Alipay results go through
            // mHandler instead.
            if (paymentFailData != null) {
                if (wvMakeWork != null) {
                    wvMakeWork.evaluateJavascript("javascript:payFail('')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
                }
            }

            if (paymentFinishData != null) {
                 if (wvMakeWork != null) {
                     wvMakeWork.evaluateJavascript("javascript:payFinish('')", new ValueCallback<String>() {
                         @Override
                         public void onReceiveValue(String s) {
                         }
                     });
                 }
            }

            // Codes and messages are placed inside single quotes in the JS call without escaping.
            if (wechatAuthCodeForH5Data != null) {
                if (wvMakeWork != null) {
                    wvMakeWork.evaluateJavascript("javascript:wechatAuthCode('" + wechatAuthCodeForH5Data + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                }
            }

            if (goLoginData != null) {

                if (wvMakeWork != null) {
                    wvMakeWork.evaluateJavascript("javascript:wechatLoginSuccess('" + goLoginData + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                }
            }
            if (openWebViewData != null) {
                // Opens the bind screen from whatever activity is on top, passing the WeChat union
                // id and nickname.
                Intent intent1 = new Intent(getApplicationContext(), WechatBindViewController.class);
                String unionId = intent.getStringExtra("unionid");
                String nickName = intent.getStringExtra("nickname");
                intent1.putExtra("unionid",unionId);
                intent1.putExtra("nickname",nickName);
                // Starting from the top activity keeps the new screen in the current task.
                ActivityUtils.getTopActivity().startActivity(intent1);
            }

            if (openWXLoginError != null) {
                if (wvMakeWork != null) {
                    wvMakeWork.evaluateJavascript("javascript:wechatLoginFail('" + openWXLoginError + "')", new ValueCallback<String> () {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                }
            }
        }
    };
    /**
     * Receives recorder events. Only onFinish acts: it sends the finished file as base64 to the
     * page's getSingingRecord, unless exitRecord cancelled it.
     */
    com.allano.chori.android.view.core.Callback callback = new com.allano.chori.android.view.core.Callback() {
        @Override
        public void onStart() {

        }

        // url is the local path of the finished recording.
        @Override
        public void onFinish(final String url) {

            try {
                // When exitRecord set the flag to false, the file is not sent.
                if (isUploadAudio) {
                    // 将录音文件转为 Base64 传给 H5
                    final String data = Base64ToByteUtils.encodeBase64File(url);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String javascript = "javascript:getSingingRecord('" + data + "')";
                            wvMakeWork.evaluateJavascript(javascript, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                }
                            });
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The flag is reset after every recording, so a cancel applies to one recording only.
            isUploadAudio = true;

        }

        @Override
        public void onPermissionDenied() {
        }

    };

    /**
     * EventBus handler, on the main thread, for files returned by the camera, picture and voice
     * screens. It delivers them to the pending file callback after the space size checks, or
     * cancels the callback when the list is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPath(WorkPushAssetsEvent workPushAssetsEvent) {

        if (workPushAssetsEvent.getPath() != null && workPushAssetsEvent.getPath().size() > 0) {
            // Audio with no pending file callback came from a page-driven recording upload, so it
            // goes to uploadAudioCDN and not to the WebView.
            if (mUploadMessageLollipop == null && StringUtils.equals("audio", workPushAssetsEvent.getType())) {
                uploadAudioCDN(workPushAssetsEvent.getPath().get(0));
                return;
            }
            Uri[] pathArray = new Uri[workPushAssetsEvent.getPath().size()];


            for (int i = 0; i < workPushAssetsEvent.getPath().size(); i++) {
                File file = new File(workPushAssetsEvent.getPath().get(i));
                pathArray[i] = Uri.fromFile(file);
            }

            // Size checks run only when at least one limit is set.
            boolean boundedUpload = spacePickerImgMaxBytes > 0 || spacePickerVideoMaxBytes > 0 || spacePickerFileMaxBytes > 0;
            String wvPickType = workPushAssetsEvent.getType();
            // For video picks the page is told whether processing continues, using the
            // onSpaceNativeVideoCaptureProcessing template.
            boolean spaceFilePickerIsVideo = wvPickType != null && StringUtils.equals("video", wvPickType);

            if (boundedUpload) {
                boolean exceeded = false;
                String limitLabel = "文件";
                long limitBytesHint = spacePickerFileMaxBytes;
                // The event's type applies to every file. Files that do not exist are skipped, and
                // the first file over its limit rejects the whole set.
                for (int j = 0; j < workPushAssetsEvent.getPath().size(); j++) {
                    File cf = new File(workPushAssetsEvent.getPath().get(j));
                    if (!cf.exists()) {
                        continue;
                    }
                    long flen = cf.length();
                    boolean isVid = wvPickType != null && StringUtils.equals("video", wvPickType);
                    boolean isImg = wvPickType != null && StringUtils.equals("image", wvPickType);
                    if (isVid && spacePickerVideoMaxBytes > 0 && flen > spacePickerVideoMaxBytes) {
                        exceeded = true;
                        limitLabel = "视频";
                        limitBytesHint = spacePickerVideoMaxBytes;
                        break;
                    }
                    if (isImg && spacePickerImgMaxBytes > 0 && flen > spacePickerImgMaxBytes) {
                        exceeded = true;
                        limitLabel = "图片";
                        limitBytesHint = spacePickerImgMaxBytes;
                        break;
                    }
                    // Types other than video and image use the file limit.
                    if (!isVid && !isImg && spacePickerFileMaxBytes > 0 && flen > spacePickerFileMaxBytes) {
                        exceeded = true;
                        limitLabel = "文件";
                        limitBytesHint = spacePickerFileMaxBytes;
                        break;
                    }
                }
                if (exceeded) {
                    // Limits are cleared before the toast, so the next pick starts unlimited
                    // unless the page sets them again.
                    clearSpacePickerLimits();
                    if (spaceFilePickerIsVideo && wvMakeWork != null) {
                        wvMakeWork.evaluateJavascript(
                                String.format(Locale.ROOT, JS_SPACE_VIDEO_CAPTURE_PROCESSING, "false"),
                                null);
                    }
                    showSpaceUploadSizeRejectedToast(limitLabel, limitBytesHint);
                    // The callback gets null so the input is cancelled and the WebView can open a
                    // chooser again.
                    if (mUploadMessageLollipop != null) {
                        mUploadMessageLollipop.onReceiveValue(null);
                        mUploadMessageLollipop = null;
                    }
                    popupWindow.dismiss();
                    return;
                }
            }

            // Tells the page a video capture passed the checks and is being processed.
            if (spaceFilePickerIsVideo && wvMakeWork != null) {
                wvMakeWork.evaluateJavascript(
                        String.format(Locale.ROOT, JS_SPACE_VIDEO_CAPTURE_PROCESSING, "true"), null);
            }
            // Delivers the files and clears the callback so it is not used twice.
            if (mUploadMessageLollipop != null) {
                mUploadMessageLollipop.onReceiveValue(pathArray);
                mUploadMessageLollipop = null;
            }
            // Limits from this pick are cleared once the files are delivered.
            clearSpacePickerLimits();
        } else {
            // An empty path list means the user gave up: video processing is cancelled and both
            // callbacks get null.
            if (wvMakeWork != null) {
                wvMakeWork.evaluateJavascript(
                        String.format(Locale.ROOT, JS_SPACE_VIDEO_CAPTURE_PROCESSING, "false"), null);
            }
            if (mUploadMessageLollipop != null) {
                mUploadMessageLollipop.onReceiveValue(null);
                mUploadMessageLollipop = null;
            }
            // The older single-Uri callback is cancelled only here.
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        }
        // Dismissing runs onDismiss, which would send null to a callback still set. The callbacks
        // are delivered and cleared above first, so the real result is not replaced.
        popupWindow.dismiss();
    }

    /**
     * Uploads a recorded audio file as form data with type 2 and the file under "data". For each
     * response key starting with "url", the page's getAudio gets the value of "url".
     */
    private void uploadAudioCDN(String filePath) {
        // Uses OkGo's request callbacks, so the result arrives in onSuccess or onError.
        PostRequest request = OkGo.post(Constants.URL("/v1/assets")).params("type", 2, new boolean[0]);
        request.params("data", FileUtils.getFileByPath(filePath));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                try {
                    JSONObject result = new JSONObject(response.body());
                    Iterator<String> keys = result.keys();
                    while (keys.hasNext()) {
                        // If a key such as "urlList" exists without "url", getString throws and
                        // the catch only logs it.
                        if (keys.next().startsWith("url")) {
                            String audioUrl = result.getString("url");
                            wvMakeWork.evaluateJavascript("javascript:getAudio('" + audioUrl + "')", null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                super.onError(response);
            }
        });
    }

    /**
     * Destroys and nulls the WebView first, so later background work that checks for null stops
     * calling into it. Then EventBus and the three receivers are unregistered.
     */
    @Override
    protected void onDestroy() {
        // Nulling the field is what the wvMakeWork == null checks throughout the class rely on.
        if (wvMakeWork != null) {
            wvMakeWork.destroy();
            wvMakeWork = null;
        }
        // Matches the register in initBindView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Guarded because the receiver is only set in onCreate.
        if (headsetPlugReceiver != null) {
            unregisterReceiver(headsetPlugReceiver);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    /**
     * Back presses go to the page's physicalReturn. The activity does not close by itself; the
     * page decides and can call backPre or closeApp.
     */
    @Override
    public void onBackPressed() {
        // 返回键交给 H5 处理
        wvMakeWork.evaluateJavascript("javascript:physicalReturn()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }

        });
    }


    /**
     * Logs available and total device memory in whole megabytes.
     */
    private void checkMemoryUsage() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        long availableMemory = memoryInfo.availMem;
        long totalMemory = memoryInfo.totalMem;

        Log.i(TAG, "Available Memory: " + availableMemory / (1024 * 1024) + " MB");
        Log.i(TAG, "Total Memory: " + totalMemory / (1024 * 1024) + " MB");

    }
    /**
     * Stops recording and tells the page the app went to the background.
     */
    @Override
    protected void onStop() {
        super.onStop();
        endRecord();
        wvMakeWork.evaluateJavascript("javascript:applicationBehindBackground()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }
    /**
     * Marks the activity as in the foreground for the static flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    /**
     * The page is told here and again in onStop, so it gets applicationBehindBackground twice on a
     * normal move to the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        wvMakeWork.evaluateJavascript("javascript:applicationBehindBackground()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    /**
     * Popup choice: position 0 opens the camera, position 1 the album (at most six items). Image
     * or video mode comes from the stored accept type, and any other type uses photo mode with an
     * empty album type.
     */
    @Override
    public void onItemClick(ActionItem actionItem, int position) {

        final String resType = popupWindow.getType();
        int cameraType = 0;
        String resType1 = "";

        if (resType.startsWith("image")) {
            cameraType = 0;
            resType1 = "image";

        } else if (resType.startsWith("video")) {
            cameraType = 1;
            resType1 = "video";
        }

        dismissPermissionNoticeJs();
        switch (position) {
            // The camera screen also gets the allow-video flag from the fragment JSON or the
            // accept types.
            case 0:
                Intent intent = new Intent(this, WorkCameraActivity.class);
                intent.putExtra("cameraType", cameraType);
                intent.putExtra("allowCameraVideo", mPendingAllowCameraVideoFromFileChooser);
                startActivity(intent);
                break;
            // The album screen is limited to six files.
            case 1:
                Intent intent1 = new Intent(this, WorkSelectPictureActivity.class);
                intent1.putExtra("type", resType1);
                intent1.putExtra("max", 6);
                startActivity(intent1);
                break;
        }
        // The flag covers one camera launch only and is reset after any choice.
        mPendingAllowCameraVideoFromFileChooser = false;
    }

    /**
     * Closing the popup cancels a chooser still waiting, because the WebView waits for a value on
     * the callback before it will handle another file input.
     */
    @Override
    public void onDismiss() {
        mPendingAllowCameraVideoFromFileChooser = false;
        // Null tells the WebView the choice was cancelled.
        if (mUploadMessageLollipop != null) {
            mUploadMessageLollipop.onReceiveValue(null);
            mUploadMessageLollipop = null;
        }
    }

    /**
     * Routes picker results by request code: the in-app space video picker, the system video
     * picker, or the system file picker used by the "file" route of onShowFileChooser.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled space pick only dismisses the notice; the page is not told of a failure.
        if (requestCode == REQUEST_SPACE_ALBUM_VIDEO_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                handleSpaceAlbumVideoPickerActivityResult(data);
            } else {
                dismissPermissionNoticeJs();
            }
            return;
        }
        if (requestCode == REQUEST_VIDEO_LIBRARY_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                handleAlbumVideoPickerResultAsync(data);
            } else {
                dismissPermissionNoticeJs();
            }
            return;
        }
        // File results are handled only while a chooser is waiting; otherwise they are dropped.
        if (requestCode == REQUEST_FILE_CODE && mUploadMessageLollipop != null) {
            Uri results = null;

            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // Limits apply only when the page set at least one.
                        boolean boundedPick =
                                spacePickerVideoMaxBytes > 0
                                        || spacePickerImgMaxBytes > 0
                                        || spacePickerFileMaxBytes > 0;
                        boolean rejectPick = false;
                        String rejectLabel = "文件";
                        long rejectLimit = spacePickerFileMaxBytes;
                        if (boundedPick) {
                            // The size comes from the provider; -1 means unknown, and the file
                            // passes.
                            long fsz = queryUriSizeBytes(uri);
                            long chosenLimit;
                            String mimeStr = null;
                            try {
                                mimeStr = getContentResolver().getType(uri);
                            } catch (Exception ignored) {
                            }
                            mimeStr = mimeStr == null ? "" : mimeStr.toLowerCase();
                            // Video and image limits apply by MIME type and fall back to the file
                            // limit. -1 means nothing applies. Example: a 150 MB "video/mp4"
                            // against a 100 MB video limit is rejected with a "100MB" toast.
                            if (mimeStr.startsWith("video/")) {
                                if (spacePickerVideoMaxBytes > 0) {
                                    chosenLimit = spacePickerVideoMaxBytes;
                                    rejectLabel = "视频";
                                } else {
                                    chosenLimit = spacePickerFileMaxBytes > 0 ? spacePickerFileMaxBytes : -1;
                                }
                            } else if (mimeStr.startsWith("image/")) {
                                if (spacePickerImgMaxBytes > 0) {
                                    chosenLimit = spacePickerImgMaxBytes;
                                    rejectLabel = "图片";
                                } else {
                                    chosenLimit = spacePickerFileMaxBytes > 0 ? spacePickerFileMaxBytes : -1;
                                }
                            } else {
                                chosenLimit =
                                        spacePickerFileMaxBytes > 0 ? spacePickerFileMaxBytes : -1;
                            }
                            // Rejected only when a limit applies and the size is known and over
                            // it.
                            if (chosenLimit > 0 && fsz >= 0 && fsz > chosenLimit) {
                                rejectPick = true;
                                rejectLimit = chosenLimit;
                            }
                        }
                        if (!rejectPick) {
                            results = uri;
                        } else {
                            showSpaceUploadSizeRejectedToast(rejectLabel, rejectLimit);
                        }
                    }
                }
            }
            // Limits are cleared on every outcome of a file pick.
            clearSpacePickerLimits();
            // The callback gets one URI on success and null on cancel or rejection, then is
            // cleared.
            mUploadMessageLollipop.onReceiveValue(results != null ? new Uri[]{results} : null);
            mUploadMessageLollipop = null;
        }
    }

    /**
     * True when Bluetooth is on and any of A2DP, headset or health reports a connection. Profiles
     * are queried only while no earlier one is connected.
     */
    private boolean isBlueToothConect() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            // 根据各 profile 的连接状态判断蓝牙是否已连接
            int headsetProfileState = -1;
            int healthProfileState = -1;
            int a2dpProfileState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
            // The headset profile is read only when A2DP is not connected; otherwise it stays at
            // -1.
            if (a2dpProfileState != BluetoothProfile.STATE_CONNECTED) {
                headsetProfileState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            }
            // The health profile is the last check, read only when neither audio profile is
            // connected.
            if ((headsetProfileState != BluetoothProfile.STATE_CONNECTED) && (a2dpProfileState != BluetoothProfile.STATE_CONNECTED)) {
                healthProfileState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);
            }

            if ((a2dpProfileState == BluetoothProfile.STATE_CONNECTED)
                    || (headsetProfileState == BluetoothProfile.STATE_CONNECTED)
                    || (healthProfileState == BluetoothProfile.STATE_CONNECTED)) {
                return true;
            }
        }
        return false;
    }


}
