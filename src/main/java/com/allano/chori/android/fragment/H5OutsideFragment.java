/*
 * Hosts a web page in a WebView and connects it to native features in both directions. The page
 * calls the fragment's @JavascriptInterface methods through the global "$app" to open camera,
 * picture, voice and questionnaire screens, to post tab-bar changes on EventBus, and to start or
 * stop the Recorder. The native side answers by running page functions with evaluateJavascript: it
 * sends recordings, user info, earphone state, unplug, pause and return notices. isUploadAudio is
 * shared between the stop paths and the recorder callback and decides whether a finished recording
 * reaches the page. File-chooser callbacks from the chrome client are held in static fields until
 * a WorkPushAssetsEvent answers them. Setup happens in onActivityCreated, and onDestroyView undoes
 * each registration.
 */
package com.allano.chori.android.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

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
import com.allano.chori.android.event.WorkPushAssetsEvent;
import com.allano.chori.android.model.H5RefreshType;
import com.allano.chori.android.utils.Base64ToByteUtils;
import com.allano.chori.android.utils.CommonUtils;
import com.allano.chori.android.utils.HttpUtils;
import com.allano.chori.android.view.core.Callback;
import com.allano.chori.android.view.core.Recorder;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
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
 * Views are bound in onCreateView, while the EventBus, receivers, WebView and Recorder are set up
 * in onActivityCreated. Everything from onActivityCreated is expected to exist before the page or
 * any broadcast calls in.
 */
public class H5OutsideFragment extends BaseFragment {
    @BindView(R.id.wv_make_work)
    WebView wvMakeWork;
    /**
     * Holds the view bindings from onCreateView until onDestroyView releases them.
     */
    private Unbinder unbinder;
    @BindView(R.id.fl_main)
    FrameLayout flMain;

    @BindView(R.id.full_video)
    FrameLayout fullVideo;

    /**
     * Pending multi-file chooser callback from onShowFileChooser, kept until getPath answers it
     * and clears it. Because the field is static, it is shared by every instance of this fragment.
     */
    private static ValueCallback<Uri[]> mUploadMessageLollipop;
    /**
     * Pending single-Uri callback from openFileChooser. getPath only ever answers it with null.
     */
    private static ValueCallback<Uri> mUploadMessage;
    /**
     * Built in onActivityCreated, and reports back through the callback field. Each bridge method
     * that records assumes it is already set.
     */
    Recorder recorder;
    /**
     * Read by the recorder's onFinish to decide whether to send the file. Each path that should
     * drop a recording clears it before stopping, and it goes back to true after every onFinish
     * and in audioStart.
     */
    private boolean isUploadAudio=true;
    /**
     * Sent as "subject" by login. It is only assigned inside initH5URL.
     */
    private String STR_SUBTECT="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root view's own layout_ attributes are not
        // applied from a container.
        View view=inflater.inflate(R.layout.activity_exam_h5,null);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come before any H5RefreshType or WorkPushAssetsEvent is posted, or those events are
        // missed. onDestroyView unregisters it.
        EventBus.getDefault().register(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Wired headset plug and unplug broadcasts go to receiver, and Bluetooth headset changes
        // go to headsetPlugReceiver. Both are unregistered in onDestroyView.
        getActivity().registerReceiver(receiver, intentFilter);

        IntentFilter intentFilter2 = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        getActivity().registerReceiver(headsetPlugReceiver, intentFilter2);

        initWeb();
        recorder = new Recorder(callback, getContext());
    }

    Callback callback = new Callback() {
        @Override
        public void onFinish(String realPath) {
            try {
                if (isUploadAudio) {
                    // Reads the whole recorded file as base64 so it can be passed to the page
                    // inside a single-quoted JS string.
                    String str = Base64ToByteUtils.encodeBase64File(realPath);
                    // Switches to the UI thread before touching the WebView, because onFinish may
                    // arrive on another thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wvMakeWork.evaluateJavascript("javascript:getSingingRecord('" + str + "')", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {

                                }
                            });
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs whether the upload was skipped, sent or failed, so the next recording is
            // uploaded unless something clears the flag again.
            isUploadAudio = true;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onPermissionDenied() {

        }
    };
    /**
     * Reacts to Bluetooth headset connection changes by asking the adapter for the HEADSET profile
     * state, rather than reading the intent's extras. On disconnect it drops the current recording
     * and notifies the page with outHeadSet.
     */
    private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)){
                int state = BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothHeadset.HEADSET);
                if(state == BluetoothHeadset.STATE_DISCONNECTED){
                    // Cleared before endRecord so that the onFinish triggered by the stop skips
                    // the upload.
                    isUploadAudio=false;
                    endRecord();
                    wvMakeWork.evaluateJavascript("javascript:outHeadSet()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                //说明只有一个参数  所以再判断一下
                if (intent.hasExtra("state")){
                    // A "state" extra of 0 marks an unplug. The hasExtra check keeps a missing
                    // extra from being read as 0 through the default.
                    if (intent.getIntExtra("state", 0) == 0){
                        isUploadAudio=false;
                        endRecord();
                        wvMakeWork.evaluateJavascript("javascript:outHeadSet()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }
                }
            }
        }
    };
    /**
     * Handles wired headset plug broadcasts. A "state" of 0 drops the recording and calls
     * outHeadSet. A value of 2 only logs, and any other value, such as 1, does nothing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("state:::" + intent.getIntExtra("state", 0));
            if (intent.getIntExtra("state", 0) == 2) {
                System.out.println("in.........");
            } else if (intent.getIntExtra("state", 0) == 0) {
                isUploadAudio=false;
                endRecord();
                wvMakeWork.evaluateJavascript("javascript:outHeadSet()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });
            }
        }
    };




    private void initWeb() {
        // The same address is used as the origin reference for every isSameOrigin check below.
        String h5Url = Constants.URLH5("/h5-students/#/native-proxy?target=outside-school");
        wvMakeWork.setWebViewClient(new WebViewClient() {
            // Returning true consumes every URL, so same-origin links stay in this WebView only
            // because of the explicit loadUrl.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // 本应用的页面在这里打开；其他网站交给系统浏览器，不带本应用的 JS 接口
                if (isSameOrigin(s, h5Url)) {
                    webView.loadUrl(s);
                } else {
                    CommonUtils.openOutside(getContext(), s);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished same-origin page, including navigations inside the
                // site, so the page is given user info each time.
                if (isSameOrigin(url, h5Url)) {
                    login();
                }
                super.onPageFinished(view, url);
            }
        });
        wvMakeWork.setWebChromeClient(new InsideWebChromeClient());

        WebSettings webSettings = wvMakeWork.getSettings();
        // 允许使用js
        webSettings.setJavaScriptEnabled(true);
        // 支持放大缩小
        webSettings.setSupportZoom(true);
        // Pinch zoom stays possible through setSupportZoom, but no on-screen zoom buttons are
        // shown.
        webSettings.setBuiltInZoomControls(false);
        // 设置网页不允许保存密码
        webSettings.setSavePassword(false);
        // 设置字体大小
        webSettings.setTextZoom(100);
        // 开启数据库存储和应用缓存
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // 自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // 设置多窗口，不支持
        webSettings.setSupportMultipleWindows(false);
        webSettings.setBlockNetworkImage(false);
        // 设置是否允许WebView使用File协议
        webSettings.setAllowFileAccess(true);
        // File access is on, but pages loaded from file URLs can read neither other files nor
        // other origins through script.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // 推荐使用WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Together with a wide viewport, this zooms the page out to fit the screen width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setNeedInitialFocus(true);
        // 默认编码
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDefaultFontSize(16);
        // 最小字行大小
        webSettings.setMinimumFontSize(12);
        // 设置应用缓存路径
        webSettings.setAppCachePath(getActivity().getDir("appcache", Context.MODE_PRIVATE).getPath());
        // 设置数据库路径
        webSettings.setDatabasePath(getActivity().getDir("database", Context.MODE_PRIVATE).getPath());
        // 设置定位路径
        webSettings.setGeolocationDatabasePath(getActivity().getDir("geolocation", Context.MODE_PRIVATE).getPath());
        // 最大缓存
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        // The video options are only passed when the WebView reports a client extension.
        if (wvMakeWork.getWebViewClientExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", true);    // true表示标准全屏，false表示X5全屏
            data.putBoolean("supportLiteWnd", false);        // false：关闭小窗；true：开启小窗
            data.putInt("DefaultVideoScreen", 2);            // 1：以页面内开始播放，2：以全屏开始播放
            wvMakeWork.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
        // Only methods marked @JavascriptInterface are callable as $app.x() from the page. The
        // interface is added before loadUrl so that the first page already sees it.
        wvMakeWork.addJavascriptInterface(this,"$app");
        wvMakeWork.loadUrl(h5Url);
    }



    /**
     * Compares only the scheme, host and port. Scheme and host are compared case-insensitively,
     * and a null URL, base scheme or base host gives false. getPort is -1 when no port is written,
     * so a URL with an explicit default port does not match one without it.
     */
    private boolean isSameOrigin(String url, String baseUrl) {
        if (url == null || baseUrl == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    /**
     * Maps the intent's "from" extra to a hash route, and returns "" for an unknown or missing
     * value. As a side effect it stores the "subject" extra for login.
     */
    private String initH5URL(Intent intent) {
        STR_SUBTECT = intent.getStringExtra("subject");
        String h5Url="";
        if (StringUtils.equals("exam", intent.getStringExtra("from"))) {
            h5Url=Constants.URLH5("/wechat-students/index.html#/terminalDoHomework");
        }else if(StringUtils.equals("wrong", intent.getStringExtra("from"))){
            h5Url=Constants.URLH5("/wechat-students/index.html#/terminalWrongTopic");
        }else if(StringUtils.equals("history", intent.getStringExtra("from"))){
            h5Url=Constants.URLH5("/wechat-students/index.html#/terminalHistoryHomework");
        }else if(StringUtils.equals(Constants.ART_CIRCLE_TAG, intent.getStringExtra("from"))){
            h5Url=Constants.URLH5("/wechat-students/index.html#/terminalcraftactivity");
        }else if(StringUtils.equals(Constants.QUESTIONNAIRE_TAG, intent.getStringExtra("from"))){
            h5Url=Constants.URLH5("/wechat-students/index.html#/terminalquestionnaire");
        }else{
            h5Url="";
        }
        return h5Url;
    }

    /**
     * Takes the stored user_info JSON and adds subject, version, platform, tag and stored
     * credentials. It then hands the result to the page's syncUserInfo.
     */
    public void login() {
        String userString = SPUtils.getInstance().getString("user_info");
        try {
            // If the stored text is not valid JSON, the JSONException below is caught and nothing
            // is sent.
            JSONObject jsonObject = new JSONObject(userString);
            jsonObject.put("subject", STR_SUBTECT);//科目
            jsonObject.put("version", AppUtils.getAppVersionName());//APP版本号
            jsonObject.put("app", "android");//方便h5去识别android
            jsonObject.put("tag","v2");
            jsonObject.put("login_name", SPUtils.getInstance().getString("user_sn"));
            jsonObject.put("password", SPUtils.getInstance().getString("user_pwd"));
            // wvMakeWork is null after onDestroyView, so a late call does nothing.
            if (wvMakeWork != null) {
                // JSONObject.quote turns the JSON text into a JS string literal, so the page
                // receives a string to parse rather than an object.
                wvMakeWork.evaluateJavascript("javascript:syncUserInfo(" + JSONObject.quote(jsonObject.toString()) + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {}
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void takePhotos() {
        startActivity(new Intent(getContext(), WorkCameraActivity.class));
    }

    @JavascriptInterface
    public void selectPictures(int length) {
        Intent intent = new Intent(getContext(), WorkSelectPictureActivity.class);
        // The page passes how many pictures it already has, and the picker gets the remainder of
        // 9. For example, a length of 3 allows 6 more.
        intent.putExtra("max", 9 - length);
        startActivity(intent);
    }

    @JavascriptInterface
    public void uploadAudio() {
        startActivity(new Intent(getContext(), WorkIssueVoiceActivity.class));
    }

    @JavascriptInterface
    public void hideTabbar() {
        // 隐藏底部导航栏
        EventBus.getDefault().post(new H5RefreshType(0));
    }

    @JavascriptInterface
    public void showTabbar() {
        // 显示底部导航栏
        EventBus.getDefault().post(new H5RefreshType(1));
    }

    @JavascriptInterface
    public void exitRecord() {
        // Clearing the flag first makes the page-requested stop discard the recording. endRecord
        // keeps the flag, so its recording is uploaded.
        isUploadAudio=false;
        recorder.stop();
    }

    //打开问卷
    @JavascriptInterface
    public void toQuestionNaire(String url) {
        startActivity(new Intent(getContext(), QuestionsActivity.class)
                .putExtra("url", url));
    }

    @JavascriptInterface
    public void startRecord() {
        // Posted to the UI thread because it shows a permission request and calls
        // evaluateJavascript.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //权限获取
                AndPermission.with(getActivity())
                        .permission(Permission.STORAGE, Permission.MICROPHONE, Permission.CAMERA)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, List<String> grantedPermissions) {

                            }

                            @Override
                            public void onFailed(int requestCode, List<String> deniedPermissions) {
                                ToastUtils.showShort("\u8bf7\u6253\u5f00\u5f55\u97f3\uff0c\u5b58\u50a8\u7b49\u76f8\u5173\u6743\u9650\uff01");
                                // On a denial the page gets 0, possibly after it already received
                                // an earphone result from the check below.
                                wvMakeWork.evaluateJavascript("javascript:insertEarphones('" + 0 + "')", null);
                            }
                        }).start();

                //插入耳机是否可用
                AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                // The earphone check runs immediately and does not wait for the permission result.
                // Either a wired headset or any connected Bluetooth audio profile counts.
                if (audioManager.isWiredHeadsetOn() || isBlueToothConect()) {
                    wvMakeWork.evaluateJavascript("javascript:insertEarphones('" + 1 + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                } else {
                    wvMakeWork.evaluateJavascript("javascript:insertEarphones('" + 0 + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                }

            }
        });
    }

    @JavascriptInterface
    public void audioStart() {
        // Re-arms the upload so the next finished recording reaches getSingingRecord.
        isUploadAudio=true;
        recorder.start();
    }

    @JavascriptInterface
    public void goLogin() {
        // Sets the notice flag and drops push registration, then opens the login screen and closes
        // every other activity.
        Constants.isShowNotice = true;
        HttpUtils.removePushInfo(ActivityUtils.getTopActivity());
        ActivityUtils.startActivity(ActivityUtils.getTopActivity(), LoginActivity.class);
        ActivityUtils.finishOtherActivities(LoginActivity.class);
    }

    @JavascriptInterface
    public void endRecord() {
        // Leaves isUploadAudio unchanged. When the page calls this, the flag is normally true and
        // the recording is uploaded. The native stop paths clear the flag first.
        recorder.stop();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onH5UiRefresh(H5RefreshType Type) {
        // On type 2 the recording is discarded and the page's physicalReturn is called. Other
        // types are ignored here.
        if(Type.getType()==2){//离开界面及可停止录音
            isUploadAudio=false;
            recorder.stop();
            wvMakeWork.evaluateJavascript("javascript:physicalReturn()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
    }

    /**
     * 绘画图片回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPath(WorkPushAssetsEvent event) {
        // A non-empty path list is only delivered when a multi-file chooser is waiting. Otherwise
        // the else branch cancels any pending chooser with null so the page is not left waiting.
        if (event.getPath() != null && event.getPath().size() > 0 && mUploadMessageLollipop != null) {
            // 判断文件大小，大于100MB不可上传
            File file = new File(event.getPath().get(0));
            // 104857600 is 100 × 1024 × 1024 bytes. Only the first file is checked, and a
            // too-large first file cancels the whole selection.
            if (file.length() > 104857600L) {
                mUploadMessageLollipop.onReceiveValue(null);
                mUploadMessageLollipop = null;
                ToastUtils.showLong("\u6587\u4ef6\u4e0d\u80fd\u5927\u4e8e100MB");
                return;
            }
            Uri[] pathArr = new Uri[event.getPath().size()];
            for (int i = 0; i < event.getPath().size(); i++) {
                Uri path=Uri.fromFile(new File(event.getPath().get(i)));
                pathArr[i] = path;
            }
            // Each callback is answered once and then dropped, so a later event cannot answer the
            // same chooser twice.
            mUploadMessageLollipop.onReceiveValue(pathArr);
            mUploadMessageLollipop = null;
        } else {
            if (mUploadMessageLollipop != null) {
                mUploadMessageLollipop.onReceiveValue(null);
                mUploadMessageLollipop = null;
            }
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        }
    }


    /**
     * Shows full-screen video by swapping the page view out of its parent for the video view, then
     * swapping it back on hide.
     */
    private class InsideWebChromeClient extends WebChromeClient {

        View myNormalView;//正常视图
        View myVideoView;//全屏视频
        IX5WebChromeClient.CustomViewCallback callback;

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            // Remembers both views and the callback so that onHideCustomView can restore the page.
            FrameLayout normalView = getActivity().findViewById(R.id.wv_make_work);
            ViewGroup viewGroup = (ViewGroup) normalView.getParent();
            viewGroup.removeView(normalView);
            viewGroup.addView(view);

            myVideoView = view;
            myNormalView = normalView;
            callback = customViewCallback;
        }

        @Override
        public void onHideCustomView() {//视频原画化
            // The player is told first, then the views are swapped back. If no video was ever
            // shown, myVideoView is null and nothing is swapped.
            if (callback != null) {
                callback.onCustomViewHidden();
                callback = null;
            }
            if (myVideoView != null) {
                ViewGroup viewGroup = (ViewGroup) myVideoView.getParent();
                viewGroup.removeView(myVideoView);
                viewGroup.addView(myNormalView);
            }
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Stored only. getPath later answers it with null.
            mUploadMessage = uploadMsg;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true tells the WebView that the app will answer filePathCallback. Nothing
            // is launched here, and the callback waits for a WorkPushAssetsEvent.
            mUploadMessageLollipop = filePathCallback;
            return true;
        }


        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }
    }

    @Override
    public void onDestroyView() {
        // Destroyed and nulled so that a later login call skips the WebView.
        if (wvMakeWork != null) {
            wvMakeWork.destroy();
            wvMakeWork = null;
        }
        EventBus.getDefault().unregister(this);
        // Both receivers are assigned at construction, so these checks always pass and each
        // receiver is unregistered once.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        if (headsetPlugReceiver != null) {
            getActivity().unregisterReceiver(headsetPlugReceiver);
        }
        // Unbinding comes before super and after the WebView is released.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen drops any recording in progress, then tells the page through
        // windowPause.
        isUploadAudio=false;
        endRecord();
        wvMakeWork.evaluateJavascript("javascript:windowPause()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }
    /**
     * 检测是否连接蓝牙
     */
    private boolean isBlueToothConect() {
        // a2dp ends up holding the state of whichever of A2DP, HEADSET or HEALTH is connected, or
        // -1 when none is. With no adapter or Bluetooth off it stays -1, so the result is false.
        // If A2DP is connected its state is kept, and the result is true.
        int a2dp = -1;// 蓝牙耳机连接状态
        boolean hasConnectedBluetoothHeadset = false;
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();// 蓝牙适配器
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isEnabled()) {// 蓝牙是否开启
                a2dp = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
                int headset = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                int health = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);
                if (a2dp != BluetoothProfile.STATE_CONNECTED) {
                    if (headset == BluetoothProfile.STATE_CONNECTED) {
                        a2dp = headset;
                    } else if (health == BluetoothProfile.STATE_CONNECTED) {
                        a2dp = health;
                    } else {
                        a2dp = -1;
                    }
                }
            }
        }
        if (a2dp != -1) {
            hasConnectedBluetoothHeadset = true;
        }
        return hasConnectedBluetoothHeadset;
    }
}
