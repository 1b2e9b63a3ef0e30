/*
 * Hosts a web exam and homework page in an X5 WebView from the com.tencent.smtt SDK and links it
 * to native features. The page URL comes from the "from" intent extra. When a page from the same
 * origin finishes loading, stored user data is passed to it, and the page calls back through the
 * "$app" bridge to ask for permissions, open native screens, and start or stop audio recording.
 * Native code answers by calling named page functions. The recorder and the isUploadAudio flag
 * decide whether a finished recording reaches the page, and pending file-chooser callbacks wait
 * for a WorkPushAssetsEvent from EventBus. initBindView registers EventBus and two broadcast
 * receivers, then builds the WebView and the recorder, and onDestroy unregisters them.
 */
package com.allano.chori.android.activity.h5;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.Constants;
import com.allano.chori.android.R;
import com.allano.chori.android.event.WorkPushAssetsEvent;
import com.allano.chori.android.http.ENet;
import com.allano.chori.android.utils.Base64ToByteUtils;
import com.allano.chori.android.utils.CommonUtils;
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

public class ExamH5Activity extends BaseActivity {
    @BindView(R.id.fl_main)
    FrameLayout flMain;
    @BindView(R.id.wv_make_work)
    WebView wvMakeWork;
    @BindView(R.id.full_video)
    FrameLayout fullVideo;
    Recorder recorder;

    /**
     * File-chooser callbacks wait here from the chooser request in InsideWebChromeClient until
     * getPath answers them. They are nulled after delivery so each one is answered once. Because
     * they are static, every instance of this activity shares them.
     */
    private static ValueCallback<Uri> mUploadMessage;
    private static ValueCallback<Uri[]> mUploadMessageLollipop;
    /**
     * When true, the next Recorder.onFinish Base64-encodes the recording and passes it to the
     * page. Stop paths that should discard the audio clear it first, and onFinish sets it back to
     * true after every finish.
     */
    private boolean isUploadAudio = true;

    /**
     * Set from the "subject" extra in initH5URL and sent to the page in the login payload.
     */
    private String STR_SUBTECT = "";

    /**
     * Reference origin for isHomeOrigin. It stays empty when "from" matches no known value, and
     * then no page counts as home, so login is never injected.
     */
    private String homeUrl = "";


    @Override
    public void initBindView(Bundle savedInstanceState) {
        //设置背景透明
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        // The progress indicator stays up until onPageFinished, or a login JSON failure, dismisses
        // it.
        showProgress();
        getTitleLayout().setVisibility(View.GONE);
        // Needed for getPath to receive WorkPushAssetsEvent. It is balanced by the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        //注册耳机监听广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        // The wired-headset receiver stops recording and tells the page when headphones are
        // unplugged.
        registerReceiver(receiver, filter);
        //注册蓝牙监听广播
        IntentFilter filter1 = new IntentFilter(
                BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        // The Bluetooth receiver reacts to headset profile connection changes.
        registerReceiver(headsetPlugReceiver, filter1);
        initWeb();
        // The recorder is built after the WebView, and its events go through the callback field
        // below.
        recorder = new Recorder(callback, this);
    }

    private void initWeb() {
        String url = initH5URL(getIntent());
        // The URL is kept so that later navigations and page loads can be compared against its
        // scheme, host and port.
        homeUrl = url;
        wvMakeWork.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //本应用的页面在WebView打开，其他网站交给系统浏览器，不带本应用的JS接口
                if (isHomeOrigin(url)) {
                    view.loadUrl(url);
                } else {
                    CommonUtils.openOutside(ExamH5Activity.this, url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The login payload includes the stored password, so it is injected only into
                // pages whose origin matches homeUrl.
                if (isHomeOrigin(url)) {
                    login();
                }
                // Runs for every finished page, whatever its origin, so the progress shown in
                // initBindView is always cleared.
                dismissProgress();
                super.onPageFinished(view, url);
            }
        });
        wvMakeWork.setWebChromeClient(new InsideWebChromeClient());
        WebSettings webSettings = wvMakeWork.getSettings();
        // JavaScript must be on for both the $app bridge and the evaluateJavascript calls used
        // throughout this class.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSavePassword(false);
        webSettings.setTextZoom(100);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setAllowFileAccess(true);
        // File URLs may not read other files or cross origins, while plain file access stays
        // allowed.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDefaultFontSize(16);
        webSettings.setMinimumFontSize(12);
        webSettings.setAppCachePath(this.getDir("appcache", 0).getPath());
        webSettings.setDatabasePath(this.getDir("database", 0).getPath());
        webSettings.setGeolocationDatabasePath(this.getDir("geolocation", 0)
                .getPath());
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        //腾讯内核视频播放全屏设置
        if (wvMakeWork.getWebViewClientExtension() != null) {
            // These keys are passed unchanged to the kernel's setVideoParams. Swapping views for
            // fullscreen video is handled in InsideWebChromeClient.
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", true);
            data.putBoolean("supportLiteWnd", false);
            data.putInt("DefaultVideoScreen", 2);
            wvMakeWork.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
        // Only methods annotated with @JavascriptInterface are reachable from the page, as
        // $app.methodName().
        wvMakeWork.addJavascriptInterface(this, "$app");
        // The load comes last so the first page already has the clients, the settings and the
        // bridge in place.
        wvMakeWork.loadUrl(url);
    }

    /**
     * Maps the "from" extra to a hash route of the students' page. For example, "wrong" gives
     * Constants.URLH5("/wechat-students/index.html#/terminalWrongTopic"). A missing or unknown
     * value gives an empty string. It also stores the subject, which login later reads, so it must
     * run before any page loads.
     */
    private String initH5URL(Intent data) {
        STR_SUBTECT = data.getStringExtra("subject");
        return StringUtils.equals("exam", data.getStringExtra("from")) ? Constants.URLH5("/wechat-students/index.html#/terminalDoHomework")
                : StringUtils.equals("wrong", data.getStringExtra("from")) ? Constants.URLH5("/wechat-students/index.html#/terminalWrongTopic")
                : StringUtils.equals("history", data.getStringExtra("from")) ? Constants.URLH5("/wechat-students/index.html#/terminalHistoryHomework")
                : StringUtils.equals(Constants.ART_CIRCLE_TAG, data.getStringExtra("from")) ? Constants.URLH5("/wechat-students/index.html#/terminalcraftactivity")
                : StringUtils.equals(Constants.QUESTIONNAIRE_TAG, data.getStringExtra("from")) ? Constants.URLH5("/wechat-students/index.html#/terminalquestionnaire")
                : "";
    }

    private boolean isHomeOrigin(String pageUrl) {
        if (pageUrl == null || StringUtils.isEmpty(homeUrl)) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri home = Uri.parse(homeUrl);
        return home.getScheme() != null && home.getHost() != null
                && home.getScheme().equalsIgnoreCase(page.getScheme())
                && home.getHost().equalsIgnoreCase(page.getHost())
                && home.getPort() == page.getPort();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_exam_h5;
    }

    /**
     * Merges the stored user_info JSON with the subject, app version, platform tag and saved
     * credentials. It then calls the page's login and syncUserInfo. JSONObject.quote turns the
     * JSON text into an escaped JavaScript string literal, so the page receives a string, not an
     * object. If user_info does not parse, no page function is called and only the progress
     * indicator is cleared.
     */
    public void login() {
        String userInfo = SPUtils.getInstance().getString("user_info");
        try {
            JSONObject object = new JSONObject(userInfo);
            object.put("subject", STR_SUBTECT);
            object.put("version", AppUtils.getAppVersionName());
            object.put("app", "android");
            object.put("tag", "v2");
            object.put("login_name", SPUtils.getInstance().getString("user_sn"));
            object.put("password", SPUtils.getInstance().getString("user_pwd"));
            // wvMakeWork becomes null in onDestroy, so a late call does nothing.
            if (wvMakeWork != null) {
                wvMakeWork.evaluateJavascript("javascript:login(" + JSONObject.quote(object.toString()) + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });
                wvMakeWork.evaluateJavascript("javascript:syncUserInfo(" + JSONObject.quote(object.toString()) + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dismissProgress();
        }
    }


    //供H5调用的方法，注意不要漏写注解

    /**
     * H5上传图片 要存储权限
     */
    @JavascriptInterface
    public void requestPicturePermission() {
        // Bridge methods are called off the UI thread, so the permission request and the page
        // callback are posted to it. On success the page gets stepNext('0'). On denial the user
        // only sees a toast and the page gets no call.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AndPermission.with(getApplicationContext())
                        .permission(Permission.STORAGE)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, List<String> grantPermissions) {
                                wvMakeWork.evaluateJavascript("javascript:stepNext('0')", null);
                            }

                            @Override
                            public void onFailed(int requestCode, List<String> deniedPermissions) {
                                ToastUtils.showShort("请打开存储等相关权限！");
                            }
                        })
                        .start();
            }
        });


    }

    /**
     * H5请求相机、麦克风、存储权限
     */
    @JavascriptInterface
    public void requestCameraPermission() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same flow as requestPicturePermission, but it asks for camera, microphone and
                // storage together, and answers with stepNext('1') only when the whole request
                // succeeds.
                AndPermission.with(getApplicationContext())
                        .permission(Permission.CAMERA, Permission.MICROPHONE, Permission.STORAGE)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, List<String> grantPermissions) {
                                wvMakeWork.evaluateJavascript("javascript:stepNext('1')", null);
                            }

                            @Override
                            public void onFailed(int requestCode, List<String> deniedPermissions) {
                                ToastUtils.showShort("请打开相机摄像、麦克风、存储相关权限！");
                            }
                        })
                        .start();
            }
        });
    }

    @JavascriptInterface
    public void takePhotos() {
        startActivity(new Intent(ExamH5Activity.this, WorkCameraActivity.class));
    }

    @JavascriptInterface
    public void selectPictures(int hasPics) {
        Intent intent = new Intent(ExamH5Activity.this, WorkSelectPictureActivity.class);
        // The picker limit is the remainder of nine. For example, hasPics 3 gives max 6 and
        // hasPics 9 gives 0. Values above 9 pass through as negative numbers.
        intent.putExtra("max", 9 - hasPics);
        startActivity(intent);
    }

    @JavascriptInterface
    public void uploadAudio() {
        startActivity(new Intent(ExamH5Activity.this, WorkIssueVoiceActivity.class));
    }

    @JavascriptInterface
    public void backPre() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing with true also removes disk-cached files before the activity closes.
                wvMakeWork.clearCache(true);
                ExamH5Activity.this.finish();
            }
        });
    }

    @JavascriptInterface
    public void closeApp() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wvMakeWork.clearCache(true);
            }
        });
        // Closes every activity tracked by ActivityUtils and then ends the app's own process.
        ActivityUtils.finishAllActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @JavascriptInterface
    public void exitRecord() {
        // Clearing the flag before stopping makes onFinish drop this recording. onFinish then
        // resets the flag, so only this one recording is lost.
        isUploadAudio = false;
        recorder.stop();
    }

    @JavascriptInterface
    public void toQuestionNaire(final String url) {
        // The page-supplied URL goes to QuestionsActivity unchanged as the "url" extra.
        startActivity(new Intent(ExamH5Activity.this, QuestionsActivity.class).putExtra("url", url));
    }

    @JavascriptInterface
    public void askMicPermission() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only checks permissions and never asks for them. haveMicPermission is called
                // when both RECORD_AUDIO and READ_EXTERNAL_STORAGE are granted, and the notice
                // function is called otherwise.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    wvMakeWork.evaluateJavascript("javascript:haveMicPermission()", null);
                } else {
                    wvMakeWork.evaluateJavascript("javascript:tipNoticeForCustomRequestMicPermission()", null);
                }
            }
        });
    }

    @JavascriptInterface
    public void startRecord() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does not start the recorder; audioStart does that. The permission request and
                // the earphone check run side by side. The check below does not wait for the
                // permission result, so after a denial the page can receive insertEarphones('0')
                // twice, or '1' and then '0'.
                AndPermission.with(getApplicationContext())
                        .permission(Permission.STORAGE, Permission.MICROPHONE)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, List<String> grantPermissions) {
                            }

                            @Override
                            public void onFailed(int requestCode, List<String> deniedPermissions) {
                                ToastUtils.showShort("请打开录音，存储等相关权限！");
                                wvMakeWork.evaluateJavascript("javascript:insertEarphones('0')", null);
                            }
                        })
                        .start();

                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // Reports '1' if a wired headset or any Bluetooth audio profile is connected, and
                // '0' otherwise.
                if (audioManager.isWiredHeadsetOn() || isBlueToothConect()) {
                    wvMakeWork.evaluateJavascript("javascript:insertEarphones('1')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
                } else {
                    wvMakeWork.evaluateJavascript("javascript:insertEarphones('0')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
                }
            }
        });
    }

    /**
     * 判断蓝牙耳机是否连接
     *
     * @return true 代表连接， false 代表没有连接
     */
    private boolean isBlueToothConect() {
        // Returns false when the device has no Bluetooth adapter or it is switched off. Otherwise
        // it checks the A2DP, HEADSET and HEALTH profiles in that order. The result is true
        // exactly when at least one of them is STATE_CONNECTED, and state only records which
        // profile matched first.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            return false;
        }
        int a2dp = mBluetoothAdapter.getProfileConnectionState(android.bluetooth.BluetoothProfile.A2DP); // 可能连接了媒体蓝牙
        int headset = mBluetoothAdapter.getProfileConnectionState(android.bluetooth.BluetoothProfile.HEADSET); // 可能连接了通话蓝牙
        int health = mBluetoothAdapter.getProfileConnectionState(android.bluetooth.BluetoothProfile.HEALTH); //蓝牙硬件连接状态

        int state = -1;
        if (a2dp == BluetoothAdapter.STATE_CONNECTED) {
            state = a2dp;
        } else if (headset == BluetoothAdapter.STATE_CONNECTED) {
            state = headset;
        } else if (health == BluetoothAdapter.STATE_CONNECTED) {
            state = health;
        }
        if (state != -1) { // 蓝牙耳机已连接
            return true;
        }
        return false;
    }

    @JavascriptInterface
    public void audioStart() {
        // Sets the flag again, in case an earlier stop cleared it without a following finish, so
        // this recording is delivered.
        isUploadAudio = true;
        recorder.start();
    }

    @JavascriptInterface
    public void goLogin() {
        // Resets two stored preference flags to "0" before ENet.showDialog is called.
        SPUtils.getInstance().put("agreePravicy", "0");
        SPUtils.getInstance().put("autoLogin_v2", "0");
        ENet.showDialog();
    }

    @JavascriptInterface
    public void endRecord() {
        // Leaves isUploadAudio as it is. A plain endRecord delivers the recording, while onStop
        // and the receivers clear the flag first so theirs is discarded.
        recorder.stop();
    }

    /**
     * Recorder events arrive here. Only onFinish acts: it passes str to encodeBase64File and calls
     * the page's getSingingRecord with the result inside single quotes.
     */
    Callback callback = new Callback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onFinish(String str) {
            try {
                if (isUploadAudio) {
                    final String data = Base64ToByteUtils.encodeBase64File(str);
                    // The page call is posted to the UI thread, where the WebView's methods are
                    // used.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wvMakeWork.evaluateJavascript("javascript:getSingingRecord('" + data + "')", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                }
                            });
                        }
                    });
                }
            } catch (Exception e) {
                // Any encoding or posting failure is only logged, and the page gets no recording
                // for this run.
                e.printStackTrace();
            }
            // Runs after both success and failure, so a cleared flag suppresses exactly one
            // finished recording.
            isUploadAudio = true;
        }

        @Override
        public void onPermissionDenied() {
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPath(WorkPushAssetsEvent path) {
        // A null or empty path list cancels both pending choosers with null and clears them, so
        // the page can open a chooser again.
        if (path.getPath() == null || path.getPath().size() <= 0) {
            if (mUploadMessageLollipop != null) {
                mUploadMessageLollipop.onReceiveValue(null);
                mUploadMessageLollipop = null;
            }
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        } else if (mUploadMessageLollipop != null) {
            Uri[] uris = null;
            File file = new File(path.getPath().get(0));
            // Only the first file's size is checked against 104,857,600 bytes, which is 100 MB. If
            // it is larger, the chooser is cancelled with null and a toast is shown.
            long length = file.length();
            if (length > 1024 * 1024 * 100) {
                // 文件大于100MB;
                mUploadMessageLollipop.onReceiveValue(null);
                mUploadMessageLollipop = null;
                ToastUtils.showLong("文件不能大于100MB");
                return;
            }
            // Every path becomes a file Uri in the same order. For example, three paths give a
            // Uri[3] that is delivered once and then released.
            uris = new Uri[path.getPath().size()];
            for (int x = 0; x < path.getPath().size(); x++) {
                uris[x] = Uri.fromFile(new File(path.getPath().get(x)));
            }
            mUploadMessageLollipop.onReceiveValue(uris);
            mUploadMessageLollipop = null;
        }
    }


    private class InsideWebChromeClient extends WebChromeClient {
        /**
         * These fields carry the fullscreen state from onShowCustomView to onHideCustomView: the
         * video view, the page view it replaced, and the kernel's exit callback.
         */
        View myVideoView;
        View myNormalView;
        IX5WebChromeClient.CustomViewCallback callback;

        /**
         * 旧版文件选择回调
         *
         * @param valueCallback
         * @param acceptType
         * @param capture
         */
        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            // Nothing is shown here. The callback waits in the static field until getPath answers
            // it.
            mUploadMessage = valueCallback;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true tells the WebView the app will answer filePathCallback. It is
            // answered later in getPath.
            mUploadMessageLollipop = filePathCallback;
            return true;
        }

        // 退出视频全屏播放
        @Override
        public void onHideCustomView() {
            if (callback != null) {
                // Notifies the kernel that fullscreen has ended, and clears the callback so a
                // second hide does not notify again.
                callback.onCustomViewHidden();
                callback = null;
            }
            if (myVideoView != null) {

                // Removes the video view from the parent it was added to in onShowCustomView and
                // puts the saved page view back.
                ViewGroup parent = (ViewGroup) myVideoView.getParent();
                parent.removeView(myVideoView);
                parent.addView(myNormalView);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        // 进入视频全屏播放，用视频视图替换网页视图
        @Override
        public void onShowCustomView(View paramView, IX5WebChromeClient.CustomViewCallback paramCustomViewCallback) {
            // Takes the page view out of its parent and adds the video view to the same parent,
            // saving both along with the callback so onHideCustomView can undo the swap.
            FrameLayout normalView = findViewById(R.id.wv_make_work);
            ViewGroup viewGroup = (ViewGroup) normalView.getParent();
            viewGroup.removeView(normalView);
            viewGroup.addView(paramView);
            myVideoView = paramView;
            myNormalView = normalView;
            callback = paramCustomViewCallback;
        }
    }

    @Override
    protected void onDestroy() {
        if (wvMakeWork != null) {
            // The WebView is destroyed and nulled before super.onDestroy, so login's null check
            // skips any later call.
            wvMakeWork.destroy();
            wvMakeWork = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Both receivers are assigned when the activity is created, so these checks always pass
        // and both are unregistered, matching their registration in initBindView.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (headsetPlugReceiver != null) {
            unregisterReceiver(headsetPlugReceiver);
        }
    }


    @Override
    public void onBackPressed() {
        // Any recording in progress is discarded. super is not called, so Back never closes the
        // activity here; the page's physicalReturn decides what to do, for example by calling
        // backPre.
        isUploadAudio = false;
        recorder.stop();
        wvMakeWork.evaluateJavascript("javascript:physicalReturn()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the activity stops, any recording is stopped and discarded before the page is told
        // to pause through windowPause.
        isUploadAudio = false;
        endRecord();
        wvMakeWork.evaluateJavascript("javascript:windowPause()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }


    //耳机监听
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The wired-headset "state" extra is read with a default of 0, so an intent without it
            // is treated as unplugged. A value of 2 is only logged, 0 stops and discards recording
            // and calls outHeadSet, and any other value does nothing.
            System.out.println("state:::" + intent.getIntExtra("state", 0));
            if (intent.getIntExtra("state", 0) == 2) {
                System.out.println("in.........");
            } else if (intent.getIntExtra("state", 0) == 0) {
                isUploadAudio = false;
                endRecord();
                wvMakeWork.evaluateJavascript("javascript:outHeadSet()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });
            }
        }
    };
    private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // Only the HEADSET profile state is checked here. Other Bluetooth profiles staying
                // connected does not prevent the stop.
                int headset = mBluetoothAdapter.getProfileConnectionState(android.bluetooth.BluetoothProfile.HEADSET); //通话蓝牙连接状态
                if (headset == BluetoothAdapter.STATE_DISCONNECTED) {
                    isUploadAudio = false;
                    endRecord();
                    wvMakeWork.evaluateJavascript("javascript:outHeadSet()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // Unlike the wired receiver above, this branch acts only when the "state" extra is
                // present, and then only when its value is 0.
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {
                        isUploadAudio = false;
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
}
