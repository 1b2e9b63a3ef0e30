/*
 * Hosts an X5 WebView that shows the student user pages, and bridges those pages to native
 * features in both directions. initWeb configures the WebView and keeps in-app URLs inside it,
 * sending any other URL to an outside opener. After each in-app page loads, login() pushes the
 * stored user info into that page. The page calls native code through the methods exposed as
 * "$app", such as recording, photo and video picking, WeChat authorization, login navigation and
 * update checks. Native results go back by evaluating named page functions, and shared fields link
 * the steps: isUploadAudio gates recording upload, the static chooser callbacks wait for a
 * WorkPushAssetsEvent or a popup dismissal, and page with haveGonetoBindWx decides whether
 * goSafePage runs.
 */
package com.allano.chori.android.fragment;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.allano.chori.android.BaseFragment;
import com.allano.chori.android.Constants;
import com.allano.chori.android.R;
import com.allano.chori.android.activity.h5.QuestionsActivity;
import com.allano.chori.android.activity.h5.WorkCameraActivity;
import com.allano.chori.android.activity.h5.WorkIssueVoiceActivity;
import com.allano.chori.android.activity.h5.WorkSelectPictureActivity;
import com.allano.chori.android.activity.login.LoginActivity;
import com.allano.chori.android.bean.UpdateAppBean;
import com.allano.chori.android.event.WorkPushAssetsEvent;
import com.allano.chori.android.model.ActionItem;
import com.allano.chori.android.model.H5RefreshType;
import com.allano.chori.android.utils.Base64ToByteUtils;
import com.allano.chori.android.utils.CommonUtils;
import com.allano.chori.android.utils.HarmonyOsUtils;
import com.allano.chori.android.view.PaxWebChromeClient;
import com.allano.chori.android.view.SnsPopupWindow;
import com.allano.chori.android.view.UpdateAppPopupWindow;
import com.allano.chori.android.view.core.Callback;
import com.allano.chori.android.view.core.Recorder;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.lzy.okgo.utils.HttpUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens to SnsPopupWindow item clicks and dismissals: picking an item opens a capture or
 * gallery activity, and dismissing with a chooser still pending cancels that chooser.
 */
public class H5MineFragment extends BaseFragment implements SnsPopupWindow.OnItemClickListener, PopupWindow.OnDismissListener {

    /**
     * Bound in onCreateView. It is the anchor for both the picker popup and the update popup.
     */
    @BindView(R.id.fl_main)
    FrameLayout flMain;
    @BindView(R.id.wv_make_work)
    WebView wvMakeWork;
    @BindView(R.id.full_video)
    FrameLayout fullVideo;
    /**
     * Created in initWeb. onShowFileChooser stores the first accept type in it, and onItemClick
     * later reads that type to choose image or video mode.
     */
    private SnsPopupWindow popupWindow;
    /**
     * Created and registered once in initWeb thanks to the null check. wechatAuth uses it to send
     * the authorization request.
     */
    private IWXAPI api;
    private PaxWebChromeClient chromeClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_exam_h5, null);
        // The returned Unbinder is kept so onDestroyView can release the bindings. The bound views
        // are usable only between these two points.
        unbinder = ButterKnife.bind(this,view);
        return view;
    }

    /**
     * Read by Callback.onFinish to decide whether a finished recording is sent to the page.
     * onFinish sets it back to true after every recording. So setting it to false before a stop
     * drops just the one recording that finishes next.
     */
    private boolean isUploadAudio = true;
    private Unbinder unbinder;
    /**
     * Sent as "subject" in the login payload. Only initH5URL sets it; until then it is the empty
     * string.
     */
    private String STR_SUBTECT = "";
    /**
     * Stays 0 until the page calls haveGoneForBindWx. Once it is 1, login() stops calling
     * goSafePage for the rest of this fragment's life.
     */
    private int haveGonetoBindWx = 0;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration enables onH5UiRefresh and getPath. The matching unregister is in
        // onDestroyView.
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Wired headset plug changes reach receiver. ACTION_HEADSET_PLUG is a sticky broadcast, so
        // the current plug state is delivered right after registering.
        getActivity().registerReceiver(receiver, filter);
        IntentFilter filter1 = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        // Bluetooth headset connection changes reach headsetPlugReceiver. It stops recording when
        // the headset profile is disconnected.
        getActivity().registerReceiver(headsetPlugReceiver, filter1);
        // Must run after onCreateView has bound wvMakeWork. It also loads the first page, chosen
        // by Constants.cIndex.
        initWeb();
        // Recording reports go to callback. The page's startRecord, audioStart, exitRecord and
        // endRecord calls drive this recorder.
        recorder = new Recorder(callback,getContext());
        // 这里注册一个广播，用于接收微信登录的返回。
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver,new IntentFilter("wxEntry_mine_message_handle"));
    }

    /**
     * Passes the WeChat authorization code, received as a local broadcast, to the page's
     * wechatAuthCode. If the extra is missing, string concatenation turns the null into the text
     * null inside the quotes.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra("send_code_for_h5bind");
            // onDestroyView destroys the WebView and sets it to null, so a late broadcast does
            // nothing.
            if (null!=wvMakeWork){
                wvMakeWork.evaluateJavascript("javascript:wechatAuthCode('"+code+"')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        }
    };



    /**
     * Does nothing once the WebView is gone. The progress shown here is dismissed in
     * onPageFinished.
     */
    public void setUrl(String s) {
        if (wvMakeWork != null){
            showProgress();
            wvMakeWork.loadUrl(s);
        }
    }

    /**
     * A value above 0 makes login() call goSafePage after syncing user info. haveGoneForBindWx
     * resets it to 0.
     */
    private int page ;

    public void initPage(int p) {
        this.page = p;
    }

    Recorder recorder;
    Callback callback = new Callback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onFinish(final String path) {
            // Reads the recording file into Base64 on the thread that calls onFinish, then
            // evaluates the script on the UI thread because the WebView is driven from there.
            // Base64 grows the data by 4/3: a 30 KB file becomes about 40 KB of text inside the
            // script call.
            try {
                if (isUploadAudio) {
                    final String bit64Str = Base64ToByteUtils.encodeBase64File(path);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wvMakeWork.evaluateJavascript("javascript:getSingingRecord('" + bit64Str + "')", new ValueCallback<String>() {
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
            // Runs after the try/catch, so the flag is reset even when encoding throws.
            isUploadAudio = true;
        }

        @Override
        public void onPermissionDenied() {

        }
    };

    /**
     * Sets up the WeChat API, the picker popup, URL routing, full-screen video, file choosing,
     * WebView settings and the JavaScript bridge, then loads the first page.
     */
    private void initWeb() {

        // 这里注册微信。
        if (api == null){
            // The third argument turns on the SDK's signature check. registerApp must run before
            // wechatAuth can send a request through this handle.
            api = WXAPIFactory.createWXAPI(getContext(), "WX_APP_ID_PLACEHOLDER",
                    true);
            // 将该app注册到微信
            api.registerApp("WX_APP_ID_PLACEHOLDER");
        }


        Constants.URLH5("/h5-students/#/native-proxy?target=user");
        popupWindow  = new SnsPopupWindow(getContext());
        // The popup receives both this fragment and the listeners. Its item clicks reach
        // onItemClick and its dismissal reaches onDismiss.
        popupWindow.setH5mineFragment(this);  // 传当前的实例进去。
        popupWindow.setmItemClickListener(this);
        popupWindow.setOnDismissListener(this);
        //覆盖网页内的所有连接
        wvMakeWork.setWebViewClient(new WebViewClient() {
            // 本应用的页面不调起系统浏览器
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //本应用的页面在这里打开，其他网站交给系统浏览器，不带本应用的JS接口
                if (isH5Page(url)) {
                    // Same-origin URLs load in this WebView, so the "$app" bridge stays available
                    // to them.
                    view.loadUrl(url);
                } else {
                    // Any other origin is handed to CommonUtils.openOutside and never loaded here.
                    CommonUtils.openOutside(getContext(), url);
                }
                // Returns true in both branches because the in-app case already loaded the URL
                // itself.
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                //网页加载完毕之后，仅向本应用的H5页面同步登录信息
                if (isH5Page(url)) {
                    // User info is re-synced after every in-app page finishes loading, not just
                    // the first one.
                    login();
                }
                super.onPageFinished(view, url);
                // Runs for outside URLs too, so the progress from setUrl is always cleared when a
                // load finishes.
                dismissProgress();
            }

        });
        // 处理全屏视频和文件选择
        wvMakeWork.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                // Swaps the WebView out of its parent for the full-screen video view. It keeps
                // both views and the callback so onHideCustomView can reverse the swap.
                View rootView = getActivity().findViewById(R.id.wv_make_work);
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
                parent.addView(view);//替换rootView
                myVideoView = view;
                myNormalView = rootView;
                myCustomViewCallback = customViewCallback;
            }

            @Override
            public void onHideCustomView() {
                // Tells the X5 core that the custom view is hidden, then clears the callback so a
                // second hide does not call it again.
                if (myCustomViewCallback != null){
                    myCustomViewCallback.onCustomViewHidden();
                    myCustomViewCallback = null;
                }
                if (myVideoView != null){
                    // Puts the saved WebView back where the video view was.
                    ViewGroup parent = (ViewGroup) myVideoView.getParent();
                    parent.removeView(myVideoView);
                    parent.addView(myNormalView);
                }
            }
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // Only stored. getPath's fallback branch later completes it with null.
                mUploadMessage = uploadMsg;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                String [] acceptTypes = fileChooserParams.getAcceptTypes();
                if(acceptTypes == null || acceptTypes.length == 0){
                    ToastUtils.showShort("types is empty!");
                    return false;
                }
                // The type saved here is what onItemClick reads through getType.
                popupWindow.setResType(acceptTypes[0]);
                popupWindow.showAtLocation(flMain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // Returning true means this fragment must answer the callback. getPath answers
                // with the picked files, or onDismiss answers with null. The field is static, so
                // all instances of this fragment share it.
                mUploadMessageLollipop = filePathCallback;
                return true;
            }
        });

        WebSettings settings = wvMakeWork.getSettings();
        // JavaScript is needed both by the "$app" bridge and by every evaluateJavascript call in
        // this class.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setSavePassword(false);
        // A fixed 100 percent text zoom keeps page layout independent of the system font scale.
        settings.setTextZoom(100);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportMultipleWindows(false);
        settings.setBlockNetworkImage(false);
        settings.setAllowFileAccess(true);
        // Pages loaded from file URLs may not read other files or other origins.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        // Together with overview mode, the page is laid out at its own viewport width and scaled
        // to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setNeedInitialFocus(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDefaultFontSize(16);
        settings.setMinimumFontSize(12);
        // Cache, database and geolocation data go to app-private directories; mode 0 is
        // Context.MODE_PRIVATE.
        settings.setAppCachePath(getActivity().getDir("appcache", 0).getPath());
        settings.setDatabasePath(getActivity().getDir("database", 0).getPath());
        settings.setGeolocationDatabasePath(getActivity().getDir("geolocation", 0)
                .getPath());
        settings.setAppCacheMaxSize(Long.MAX_VALUE);

        // Only when the X5 extension is present: standardFullScreen routes full-screen video
        // through onShowCustomView, and supportLiteWnd false turns off the small floating window.
        if(wvMakeWork.getWebViewClientExtension() != null){
            Bundle bundle = new Bundle();
            bundle.putBoolean("standardFullScreen", true);//true表示标准全屏，会调起onShowCustomView()
            bundle.putBoolean("supportLiteWnd", false);//false：关闭小窗
            bundle.putInt("DefaultVideoScreen", 2);
            wvMakeWork.getX5WebViewExtension().invokeMiscMethod("setVideoParams", bundle);
        }
        // Exposes this fragment to the page as window.$app. Only methods marked
        // @JavascriptInterface can be called from the page.
        wvMakeWork.addJavascriptInterface(this, "$app");
        // cIndex 2 opens the outside-school page and 3 opens the user page. Any other value loads
        // nothing here, leaving the first load to setUrl.
        if(Constants.cIndex == 2){
            wvMakeWork.loadUrl(Constants.URLH5("/h5-students/#/native-proxy?target=outside-school"));
        }else if(Constants.cIndex == 3){
            wvMakeWork.loadUrl(Constants.URLH5("/h5-students/#/native-proxy?target=user"));
        }

    }

    /**
     * Treats a URL as in-app when its scheme, host (ignoring case) and port all match the base
     * user page. A URL without an explicit port gives -1, so the same host written with ":443"
     * does not match a base that has no port. If the base URL has no host, every URL counts as
     * outside.
     */
    private boolean isH5Page(String url) {
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(Constants.URLH5("/h5-students/#/native-proxy?target=user"));
        return base.getHost() != null
                && StringUtils.equals(base.getScheme(), page.getScheme())
                && base.getHost().equalsIgnoreCase(page.getHost())
                && base.getPort() == page.getPort();
    }

    /**
     * Static chooser callbacks are shared by every instance of this fragment. Each is set to null
     * once it is answered.
     */
    private static ValueCallback<Uri> mUploadMessage;
    private static ValueCallback<Uri[]> mUploadMessageLollipop;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        chromeClient.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Maps the "from" extra to a page path. An unknown or missing value returns "". It also stores
     * "subject"; a null subject makes login's put remove that key.
     */
    private String initH5URL(Intent intent) {
        String hostUrl = "";
        STR_SUBTECT = intent.getStringExtra("subject");
        if(StringUtils.equals("exam",intent.getStringExtra("from"))){
            hostUrl = Constants.URLH5("/wechat-students/index.html#/terminalDoHomework");
        }else if(StringUtils.equals("wrong",intent.getStringExtra("from"))){
            hostUrl = Constants.URLH5("/wechat-students/index.html#/terminalWrongTopic");
        }else if(StringUtils.equals("history",intent.getStringExtra("from"))){
            hostUrl = Constants.URLH5("/wechat-students/index.html#/terminalHistoryHomework");
        }else if(StringUtils.equals(Constants.ART_CIRCLE_TAG,intent.getStringExtra("from"))){
            hostUrl = Constants.URLH5("/wechat-students/index.html#/terminalcraftactivity");
        }else if(StringUtils.equals(Constants.QUESTIONNAIRE_TAG,intent.getStringExtra("from"))){
            hostUrl = Constants.URLH5("/wechat-students/index.html#/terminalquestionnaire");
        }
        return hostUrl;
    }

    /**
     * 登录
     */
    public void login() {

        // Takes the stored user_info JSON and adds the subject, app version, platform, tag, login
        // name and password, replacing any keys with the same names. If the stored text is not a
        // JSON object, the constructor throws and only the progress is dismissed.
        String user_info = SPUtils.getInstance().getString("user_info");
        try {
            JSONObject jsonObject = new JSONObject(user_info);
            jsonObject.put("subject", STR_SUBTECT);
            jsonObject.put("version", AppUtils.getAppVersionName());
            jsonObject.put("app", "android");
            jsonObject.put("tag","v2");
            jsonObject.put("login_name",SPUtils.getInstance().getString("user_sn"));
            jsonObject.put("password",SPUtils.getInstance().getString("user_pwd"));
            if (wvMakeWork != null){
                // 以转义后的JS字符串传入，避免引号等字符破坏脚本
                wvMakeWork.evaluateJavascript("javascript:syncUserInfo(" + JSONObject.quote(jsonObject.toString()) + ")",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                            }
                        });
                // After the sync, a positive page sends the page to goSafePage. This is skipped
                // once the page has said it came to bind WeChat.
                if (page > 0 &&  haveGonetoBindWx==0){
                    wvMakeWork.evaluateJavascript("javascript:goSafePage()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dismissProgress();
        }
    }


    @JavascriptInterface
    public void haveGoneForBindWx(){
        // Also sets page to 0, so goSafePage is skipped on later loads.
        haveGonetoBindWx = 1;   // 跳转过来是为了绑定微信啦。
        page = 0;
    }



    @JavascriptInterface
    public void takePhotos() {
        // Opens the camera without a cameraType extra.
        Intent intent = new Intent(getContext(), WorkCameraActivity.class);
        startActivity(intent);
    }


    @JavascriptInterface
    public void wechatAuth() {  // 添加微信授权登录
        // snsapi_userinfo asks for user-info authorization. The state string comes back with the
        // response, and the resulting code returns through mReceiver.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "mine_auth";    // 这里代表是从h5里边跳转出去的。
        api.sendReq(req);
    }


    @JavascriptInterface
    public void requestMicPermission(){
        // Bridge methods run off the main thread, so the permission request is posted to the UI
        // thread. On grant, the page is told stepNext('2'); on denial, a toast is shown instead.
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AndPermission.with(getActivity())
                        .permission(Permission.MICROPHONE)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                wvMakeWork.evaluateJavascript("javascript:stepNext('2')",null);
                            }
                            @Override
                            public void onFailed(int requestCode,@NonNull List<String> deniedPermissions) {
                                ToastUtils.showShort("请打开麦克风等相关权限！");
                            }
                        })
                        .start();
            }
        });
    }

    @JavascriptInterface
    public void selectPictures(int index) {
        Intent intent = new Intent(getContext(), WorkSelectPictureActivity.class);
        // Limits the gallery to the slots still free out of 9: with index 3, up to 6 more can be
        // picked.
        intent.putExtra("max",9-index);
        startActivity(intent);
    }

    @JavascriptInterface
    public void uploadAudio() {
        Intent intent = new Intent(getContext(), WorkIssueVoiceActivity.class);
        startActivity(intent);
    }

    @JavascriptInterface
    public void hideTabbar(){
        // Type 0 goes out to other subscribers. This fragment itself reacts only to type 2.
        EventBus.getDefault().post(new H5RefreshType(0));
    }

    @JavascriptInterface
    public void showTabbar(){
        // Type 1 is posted the same way, for other subscribers.
        EventBus.getDefault().post(new H5RefreshType(1));
    }

    @JavascriptInterface
    public void aboutUpdate(){
        // checkUpdateVersion shows popups or a toast, so it runs on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkUpdateVersion();
            }
        });
    }

    @JavascriptInterface
    public void getGeckoDecision() {
        // Both the activity and the WebView are checked because the fragment may already be
        // detached or destroyed.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = wvMakeWork;
                if (webView == null) {
                    return;
                }
                String decisionJson = HarmonyOsUtils.refreshGeckoDecisionJson();
                if (StringUtils.isEmpty(decisionJson)) {
                    return;
                }
                // The JSON is inserted as a raw script expression, not quoted, so it reaches the
                // page function as an object. An empty result sends nothing.
                webView.evaluateJavascript("javascript:syncGeckoDecision(" + decisionJson + ")", null);
            }
        });
    }


    @JavascriptInterface
    public void exitRecord(){ //退出录音
        // Clearing the flag before stopping makes onFinish drop this recording instead of
        // uploading it.
        isUploadAudio = false;
        recorder.stop();
    }

    @JavascriptInterface
    public void toQuestionNaire(String url) {
        // Opens the questionnaire screen, passing the page's URL in the "url" extra.
        Intent intent = new Intent(getContext(), QuestionsActivity.class);
        intent.putExtra("url",url);
        startActivity(intent);
    }


    @JavascriptInterface
    public void startRecord() {  //  开始录音

        // Starts the microphone permission request and reports headset state right away, without
        // starting a recording: '1' if a wired headset or a Bluetooth audio device is connected,
        // otherwise '0'. audioStart is what actually records.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                andPermission();
                AudioManager mAudioManager = (AudioManager) getActivity()
                        .getSystemService(Context.AUDIO_SERVICE);
                boolean isWiredHeadsetOn = mAudioManager.isWiredHeadsetOn();
                if (isWiredHeadsetOn || isBlueToothConect()) {//耳机
                    wvMakeWork.evaluateJavascript("javascript:insertEarphones('1')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                } else {
                    wvMakeWork.evaluateJavascript("javascript:insertEarphones('0')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Asks for the microphone. On grant it does nothing further. On denial it shows a toast and
     * reports '0' to insertEarphones, overriding the '1' that startRecord may already have sent.
     */
    private void andPermission() {
        AndPermission.with(getActivity())
                .permission(Permission.MICROPHONE)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                    }
                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        ToastUtils.showShort("请打开录音，存储等相关权限！");
                        wvMakeWork.evaluateJavascript("javascript:insertEarphones('0')", null);
                    }
                })
                .start();
    }

    @JavascriptInterface
    public void audioStart() { // 音频开始。

        // Sets the flag before starting, so this recording is uploaded unless something clears the
        // flag before it finishes.
        isUploadAudio = true;
        recorder.start();
    }

    @JavascriptInterface
    public void toWxLogin(){
        // Turns off auto login, clears push info and opens LoginActivity with go_wxLogin "1". It
        // then finishes every other activity so login is the only screen left.
        SPUtils.getInstance().put("autoLogin_v2", "0");
        Constants.isShowNotice = true;
        com.allano.chori.android.utils.HttpUtils.removePushInfo(ActivityUtils.getTopActivity());
        Intent intent_wxLogin = new Intent(ActivityUtils.getTopActivity(), LoginActivity.class);
        intent_wxLogin.putExtra("go_wxLogin","1");
        ActivityUtils.startActivity(intent_wxLogin);
        ActivityUtils.finishOtherActivities(LoginActivity.class);
    }

    @JavascriptInterface
    public void goLogin(){
        // Same as toWxLogin, but also resets agreePravicy to "0" and opens login without the
        // WeChat extra.
        SPUtils.getInstance().put("agreePravicy", "0");
        SPUtils.getInstance().put("autoLogin_v2", "0");
        Constants.isShowNotice = true;
        com.allano.chori.android.utils.HttpUtils.removePushInfo(ActivityUtils.getTopActivity());
        ActivityUtils.startActivity(new Intent(ActivityUtils.getTopActivity(), LoginActivity.class));
        ActivityUtils.finishOtherActivities(LoginActivity.class);
    }


    @JavascriptInterface
    public void closeApp(){
        // Finishes all activities first, then ends the process.
        ActivityUtils.finishAllActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @JavascriptInterface
    public void openNativeURL(String url){
        // If no installed app handles the URI, startActivity throws ActivityNotFoundException.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }


    @JavascriptInterface
    public void endRecord() { //结束录音
        // Leaves isUploadAudio unchanged, so the recording is uploaded unless the flag was already
        // cleared.
        recorder.stop();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onH5UiRefresh(H5RefreshType event) {
        // Type 2 stops and drops the current recording, then tells the page physicalReturn. Types
        // 0 and 1 are ignored here.
        if(event.getType() == 2){
            isUploadAudio = false;
            recorder.stop();
            wvMakeWork.evaluateJavascript("javascript:physicalReturn()",  new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }
    }


    /**
     * Handles wired headset changes. A missing "state" extra reads as 0 and is treated as
     * unplugged: the recording is dropped and the page gets outHeadSet. State 2 is only logged.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("state:::"+intent.getIntExtra("state",0));
            if(intent.getIntExtra("state",0)==2){
                System.out.println("in.........");
            }else if(intent.getIntExtra("state",0)==0){
                isUploadAudio = false;
                recorder.stop();
                wvMakeWork.evaluateJavascript("javascript:outHeadSet()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        }
    };


    /**
     * 判断蓝牙是否已连接到音频或穿戴设备
     */
    private boolean isBlueToothConect(){
        // Returns true when the adapter is on and any of the A2DP, HEADSET or HEALTH profiles is
        // connected. With no adapter, or with Bluetooth off, it returns false. flag only records
        // which profile matched first.
        BluetoothAdapter mBluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()){
            int a2dp = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP); // 可操控蓝牙设备，如带播放暂停功能的蓝牙耳机
            int headset = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET); // 蓝牙头戴式耳机，支持语音输入输出
            int health = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH); // 蓝牙穿戴式设备
            // 查看是否蓝牙是否连接到三种设备的一种，以此来判断是否处于连接状态还是打开并没有连接的状态
            int flag = -1;
            if (a2dp == BluetoothProfile.STATE_CONNECTED) {
                flag = a2dp;
            } else if (headset == BluetoothProfile.STATE_CONNECTED) {
                flag = headset;
            } else if (health == BluetoothProfile.STATE_CONNECTED) {
                flag = health;
            }
            // 说明连接上了三种设备的一种
            if (flag != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the adapter's HEADSET profile state rather than the broadcast extras. When that
     * profile is disconnected, the recording is dropped and the page gets outHeadSet.
     */
    private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) { // 蓝牙耳机连接状态发生变化。
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_DISCONNECTED) {
                    // 蓝牙耳机连接断开
                    isUploadAudio = false;
                    endRecord();
                    wvMakeWork.evaluateJavascript("javascript:outHeadSet()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });

                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {// 有线耳机状态变化。
                if (intent.hasExtra("state")) {
                    int state = intent.getIntExtra("state", 0);
                    // Wired state 0 means unplugged. Only a plug event that carries a "state"
                    // extra reaches this branch.
                    if (state == 0) {  // 0为拔出，1为插入。
                        // 有线耳机断开
                        isUploadAudio = false;
                        endRecord();
                        wvMakeWork.evaluateJavascript("javascript:outHeadSet()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                            }
                        });

                    }
                }
            }
        }
    };

    @Override
    public void onDestroyView() {

        // The WebView is destroyed and set to null first, so the null checks in mReceiver, setUrl
        // and login skip any later calls.
        if (wvMakeWork != null) {
            wvMakeWork.destroy();
            wvMakeWork = null;
        }
        EventBus.getDefault().unregister(this);
        if (receiver!=null){
            getActivity().unregisterReceiver(receiver);
        }
        if (headsetPlugReceiver!=null){
            getActivity().unregisterReceiver(headsetPlugReceiver);
        }
        // The local receiver is unregistered with the same manager instance used in
        // onActivityCreated. unbind runs last, after all view use.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // 是否隐藏 true隐藏，false显示。
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing drops any recording in progress and tells the page windowPause.
        isUploadAudio = false;
        endRecord();
        wvMakeWork.evaluateJavascript("javascript:windowPause()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {

            }
        });
    }

    public void showPermissionNotice(String index){
        // index is inserted as a raw script expression: "1" becomes showPermissionNotice(1).
        wvMakeWork.evaluateJavascript("javascript:showPermissionNotice("+index+")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {

            }
        });
    }

    private void dismissPermissionNoticeJs() {
        if (wvMakeWork == null) {
            return;
        }
        // The typeof guard makes the call a no-op on pages that do not define
        // dismissPermissionNotice.
        wvMakeWork.evaluateJavascript("javascript:typeof window.dismissPermissionNotice==='function'&&window.dismissPermissionNotice()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {

            }
        });
    }

    private View myNormalView;
    private View myVideoView;
    private IX5WebChromeClient.CustomViewCallback myCustomViewCallback;
    /**
     * Cancels a pending chooser with null so the WebView can open another one. getPath clears the
     * field before it dismisses the popup, so a chooser answered with files is not answered twice.
     */
    @Override
    public void onDismiss() {
        if (mUploadMessageLollipop != null){
            mUploadMessageLollipop.onReceiveValue(null);
            mUploadMessageLollipop = null;
        }
    }

    @Override
    public void onItemClick(ActionItem item, int position) {
        String resType = popupWindow.getType();
        String type = "";
        int cameraType = 0;
        if (resType.startsWith("image")){
            type = "image";
            cameraType = 0;
        }else if (resType.startsWith("video")){
            type = "video";
            cameraType = 1;
        }
        // Hides the page's permission notice before leaving for the camera or gallery.
        dismissPermissionNoticeJs();
        // Position 0 opens the camera and position 1 opens the gallery with up to 9 items. Other
        // positions do nothing.
        if (position == 0){  //  camera
            Intent intent = new Intent(getContext(), WorkCameraActivity.class);
            intent.putExtra("cameraType",cameraType);
            intent.putExtra("allowCameraVideo", cameraType == 1);
            startActivity(intent);
        } else if (position == 1) {  // 选择照片.
            Intent intent = new Intent(getContext(), WorkSelectPictureActivity.class);
            intent.putExtra("type",type);
            intent.putExtra("max",9);
            startActivity(intent);
        }
    }

    private void openFileChooseProcess(){
        // Opens the gallery for up to 9 items, with no type filter.
        Intent intent = new Intent(getContext(), WorkSelectPictureActivity.class);
        intent.putExtra("max",9);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPath(WorkPushAssetsEvent event){ // 通过接收eventbus事件传递path
        // Answers the pending chooser with the picked paths. The 100 MB limit, 104,857,600 bytes,
        // is tested against the first path; over it, the chooser gets null and a toast is shown.
        if (event.getPath() != null && event.getPath().size() > 0 && mUploadMessageLollipop != null){
            File file = new File(event.getPath().get(0));
            if (file.length() > 1024*1024*100) {
                mUploadMessageLollipop.onReceiveValue(null);
                mUploadMessageLollipop = null;
                ToastUtils.showLong("文件不能大于100MB");
                return;
            }
            Uri[] results = new Uri[event.getPath().size()];
            for (int i = 0; i < event.getPath().size(); i++) {
                File file1 = new File(event.getPath().get(i));
                results[i] = Uri.fromFile(file1);
            }
            mUploadMessageLollipop.onReceiveValue(results);
            mUploadMessageLollipop = null;
        } else {
            // When there are no paths or no newer-style callback is pending, both pending
            // callbacks are cancelled with null.
            if (mUploadMessageLollipop != null){
                mUploadMessageLollipop.onReceiveValue(null);
                mUploadMessageLollipop = null;
            }
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }

        }
        // Dismissing after the callback has been cleared means onDismiss finds nothing left to
        // cancel.
        if (popupWindow.isShowing()){
            popupWindow.dismiss();
        }

    }


    /**
     * 更新
     */
    public void checkUpdateVersion() {
        // Reads cached update data; an empty cache gives a default UpdateAppBean. A prompt appears
        // only when the installed version code is lower than the cached code, otherwise a "latest
        // version" toast is shown.
        String s = SPUtils.getInstance().getString("updateData");
        UpdateAppBean updateAppBean;
        if (StringUtils.isEmpty(s)) {
            updateAppBean = new UpdateAppBean();
        } else {
            updateAppBean = new Gson().fromJson(s, UpdateAppBean.class);
        }
        if (com.allano.chori.android.utils.HttpUtils.getAppVersionCode(getActivity()) < updateAppBean.getCode()) {
            final UpdateAppPopupWindow updateAppPopupWindow = new UpdateAppPopupWindow(getActivity());
            updateAppPopupWindow.setCode("V" + updateAppBean.getName());
            updateAppPopupWindow.setContent(updateAppBean.getDescription());
            final UpdateAppBean finalUpdateAppBean = updateAppBean;
            updateAppPopupWindow.setUpdateAppListener(new UpdateAppPopupWindow.UpdateAppListener() {
                @Override
                public void onYes() {
                    updateAppPopupWindow.dismiss();
                    downloadApk(finalUpdateAppBean);
                }

                @Override
                public void onNo() {
                    // Declining sets IS_UPDATE to false before closing the popup.
                    Constants.IS_UPDATE = false;
                    updateAppPopupWindow.dismiss();
                }
            });
            // Dims the window to half opacity while the popup shows. The dismiss listener restores
            // full opacity.
            setBackgroundAlpha(0.5f);
            updateAppPopupWindow.showAtLocation(flMain, Gravity.CENTER, 0, 0);
            updateAppPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setBackgroundAlpha(1f);
                }
            });
        }else {
            Toast.makeText(getActivity(),"当前已是最新版本",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置屏幕背景透明
     *
     * @param bgAlpha 范围 0~1
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window; 0 is fully transparent and 1 is opaque.
        // It does nothing once the fragment is detached.
        if (getActivity() == null) {
            return;
        }
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 下载app
     */
    private void downloadApk(UpdateAppBean updateAppBean) {
        // Shows a dialog that cannot be cancelled. Confirm opens the package URL with ACTION_VIEW,
        // and Cancel ends the process.
        String urlApk = updateAppBean.getUrl();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        final String url = urlApk;
        alertDialog.setMessage("请下载最新安装包").setCancelable(false).setPositiveButton("确认",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }

                }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {  // 如果点击取消，则退出程序。
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
        alertDialog.create().show();
    }
}
