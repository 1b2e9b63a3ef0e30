/*
 * Shows the app's H5 page in a GeckoView session and exchanges messages with it through a built-in
 * WebExtension port. initBindView sets up the window and progress overlay, creates the audio
 * manager, the bridge handler and the lazily built bridges, and registers the broadcast receiver.
 * It then opens the session, loads the extension and loads the page, in that order. Page messages
 * arrive on the port and go, on the UI thread, to H5NativeBridgeHandler, which reaches this
 * activity's bridges through bridgeHost. Outbound events are wrapped in a FROM_NATIVE_TO_PAGE
 * envelope and posted on the port, with retries while the port is not yet connected. After each
 * successful page stop, up to three times, platform, status bar, version, device and keyboard data
 * are pushed to the page.
 */
package com.allano.chori.android.activity.h5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.Constants;
import com.allano.chori.android.R;
import com.allano.chori.android.utils.CommonUtils;
import com.allano.chori.android.utils.GeckoRuntimeHolder;
import com.blankj.utilcode.util.ActivityUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.galmetec.student.android.activity.h5.AudioManager.PlayAudioManager;
import com.galmetec.student.android.activity.h5.AudioRecorder;
import com.galmetec.student.android.activity.h5.GeckoH5JsEmitter;
import com.galmetec.student.android.activity.h5.H5CommonNativeBridge;
import com.galmetec.student.android.activity.h5.H5FileChooserBridge;
import com.galmetec.student.android.activity.h5.H5JsEmitter;
import com.galmetec.student.android.activity.h5.H5MusicNativeBridge;
import com.galmetec.student.android.activity.h5.H5NativeBridgeHandler;
import com.galmetec.student.android.activity.h5.H5NativeBridgeHost;
import com.galmetec.student.android.activity.h5.H5SpaceNativeBridge;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.geckoview.AllowOrDeny;
import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoRuntime;
import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.GeckoView;
import org.mozilla.geckoview.WebExtension;

/**
 * GeckoView 承载的 H5 页面：
 * - H5 侧消息交给 {@link H5NativeBridgeHandler} 处理。
 * - 与页面的通信通过内置 WebExtension 的 Port 完成。
 */
public class GeckoH5Activity extends BaseActivity {

    private static final String TAG = "GeckoH5Activity";

    private GeckoView geckoView;
    /**
     * Opened on the shared runtime in initializeGeckoView and closed in onDestroy; the navigation,
     * progress and prompt delegates set on it call back into this activity.
     */
    private GeckoSession session;
    /**
     * Comes from GeckoRuntimeHolder.getOrCreate; onDestroy closes only the session and leaves this
     * runtime open.
     */
    private GeckoRuntime runtime;

    // ---- H5 自定义事件 emitter ----
    private H5JsEmitter h5JsEmitter;
    /**
     * Created in initBindView and cleared in onDestroy; the bridge host returns it as is, so it is
     * null before initBindView and after destruction.
     */
    private PlayAudioManager playAudioManager;

    /**
     * Counts page stops that ran the sync block in onWebPageLoadFinished; it stops growing at 3,
     * and the version-info request runs only when it equals 1.
     */
    private int pageLoadPass = 0;
    // ---- Bridge 实现（按需创建，之后复用）----
    private AudioRecorder audioRecorder;
    /**
     * Each bridge field below is filled once by ensureBridgesReady and shares the same
     * h5JsEmitter; onDestroy releases and nulls the file chooser, music and recorder fields.
     */
    private H5SpaceNativeBridge spaceBridge;
    private H5FileChooserBridge fileChooserBridge;
    private H5MusicNativeBridge musicBridge;
    private H5CommonNativeBridge commonBridge;
    /**
     * Created and registered in ensureBridgesReady, then handed to the common bridge.
     */
    private IWXAPI wxApi;
    // ---- WebExtension Port（用于与内置扩展通信）----
    private WebExtension.Port nativePort;
    /**
     * Null-checked wherever it is used, so page messages or permission results that arrive before
     * initBindView creates it are dropped.
     */
    private H5NativeBridgeHandler bridgeHandler;

    // ---- 微信授权回调 ----
    private BroadcastReceiver wxLoginReceiver;
    /**
     * Makes listenKeyboardChange add its layout listener at most once, although
     * onWebPageLoadFinished calls it on every pass.
     */
    private boolean keyboardListenerAttached;
    private boolean webContentFullScreen;
    /**
     * Latched true by dismissLoadingOnce so the progress overlay is dismissed only on the first
     * qualifying page stop.
     */
    private boolean webContentShown;
    /**
     * Last URL reported by onPageStart; onPageStop reads it because the stop callback carries no
     * URL.
     */
    private String pendingPageUrl;

    /**
     * 让 {@link H5NativeBridgeHandler} 通过同一组接口访问本 Activity 的能力。
     */
    private final H5NativeBridgeHost bridgeHost = new H5NativeBridgeHost() {
        @Override
        public android.app.Activity getActivity() {
            return GeckoH5Activity.this;
        }

        @Override
        public H5JsEmitter getEmitter() {
            return h5JsEmitter;
        }

        // The bridge getters call ensureBridgesReady first, so they return a non-null bridge even
        // before initBindView or after onDestroy nulled one, in which case it is rebuilt; the
        // emitter and player getters skip this and can return null.
        @Override
        public com.galmetec.student.android.activity.h5.AudioRecorder getAudioRecorder() {
            ensureBridgesReady();
            return audioRecorder;
        }

        @Override
        public com.galmetec.student.android.activity.h5.AudioManager.PlayAudioManager getPlayAudioManager() {
            return playAudioManager;
        }

        @Override
        public H5SpaceNativeBridge getSpaceBridge() {
            ensureBridgesReady();
            return spaceBridge;
        }

        @Override
        public H5MusicNativeBridge getMusicBridge() {
            ensureBridgesReady();
            return musicBridge;
        }

        @Override
        public H5CommonNativeBridge getCommonBridge() {
            ensureBridgesReady();
            return commonBridge;
        }

        @Override
        public H5FileChooserBridge getFileChooserBridge() {
            ensureBridgesReady();
            return fileChooserBridge;
        }

        // Both status bar calls delegate to the activity methods, which post their work to the UI
        // thread themselves.
        @Override
        public void hideStatusBar() {
            GeckoH5Activity.this.hideStatusBar();
        }

        @Override
        public void showStatusBar() {
            GeckoH5Activity.this.showStatusBar();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_gecko_h5;
    }

    @Override
    public void initBindView(Bundle savedInstanceState) {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getTitleLayout().setVisibility(View.GONE);
        applyH5StatusBarMode();
        // The layout flags are set before the page loads so content starts out drawn under the
        // status bar.
        prepareWebContentFullScreen();
        // The overlay stays up until dismissLoadingOnce runs after the first successful page stop
        // on a non-empty, non-about: URL.
        showProgress();

        // 本 Activity 自己的音频管理与消息分发
        playAudioManager = new PlayAudioManager(this);
        // Created before the extension is loaded, so messages from the port have a handler to
        // reach.
        bridgeHandler = new H5NativeBridgeHandler(bridgeHost);

        registerWxLoginReceiver();
        // ensureBridgesReady has to run before the EventBus registration, which needs a non-null
        // fileChooserBridge; onDestroy unregisters that same instance.
        ensureBridgesReady();
        EventBus.getDefault().register(fileChooserBridge);

        // The session must be open before the extension delegate is bound to it and before
        // loadUri; because the extension loads asynchronously, the page can start before the port
        // connects, which is what the send retry covers.
        initializeGeckoView();
        loadWebExtension();
        loadHtmlPage();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reapplies the layout-only flags whenever focus returns; this also replaces the
            // immersive flags set by hideStatusBar.
            applyH5StatusBarMode();
        }
    }

    @Override
    public void onBackPressed() {
        // 物理返回键不直接 finish，先通知 H5 处理，由 H5 决定回退
        emitPhysicalReturn();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 先交给空间桥处理，未处理的结果再交给文件选择器。
        if (spaceBridge != null && spaceBridge.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (fileChooserBridge != null) {
            fileChooserBridge.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results reach only the bridge handler, not the individual bridges.
        if (bridgeHandler != null) {
            bridgeHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        // 取消广播
        if (wxLoginReceiver != null) {
            // The receiver and EventBus subscription are removed first so no new events arrive,
            // then audio resources are released, then the Gecko session; super.onDestroy runs
            // last.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(wxLoginReceiver);
            wxLoginReceiver = null;
        }
        if (fileChooserBridge != null) {
            EventBus.getDefault().unregister(fileChooserBridge);
            fileChooserBridge = null;
        }
        if (musicBridge != null) {
            musicBridge.release();
            musicBridge = null;
        }
        if (audioRecorder != null) {
            audioRecorder.stopRecording();
            audioRecorder = null;
        }
        if (playAudioManager != null) {
            playAudioManager.clear();
            playAudioManager = null;
        }

        // 释放 GeckoView 资源
        if (session != null) {
            // Closing the session comes before releaseSession detaches it from the view.
            session.close();
            session = null;
        }
        if (geckoView != null) {
            geckoView.releaseSession();
        }

        // With the port cleared, any later sendMessageToJS call falls into the retry path instead
        // of posting.
        nativePort = null;
        super.onDestroy();
    }

    // ------------------------------------------------------------------
    // GeckoView 初始化
    // ------------------------------------------------------------------

    private void initializeGeckoView() {
        geckoView = findViewById(R.id.geckoview);
        // Only the session is created per activity; the runtime is shared through the holder.
        runtime = GeckoRuntimeHolder.getOrCreate(this);

        session = new GeckoSession();

        session.setNavigationDelegate(new GeckoSession.NavigationDelegate() {
            @Override
            public void onLocationChange(@NonNull GeckoSession geckoSession, @Nullable String url,
                                         @NonNull java.util.List<GeckoSession.PermissionDelegate.ContentPermission> perms,
                                         @Nullable Boolean hasUserGesture) {
                // Keeps the file chooser bridge informed of the current page URL on every
                // navigation.
                if (fileChooserBridge != null) {
                    fileChooserBridge.updatePageUrl(url);
                }
            }

            @Nullable
            @Override
            public GeckoResult<AllowOrDeny> onLoadRequest(@NonNull GeckoSession geckoSession,
                                                          @NonNull LoadRequest request) {
                // The app's own pages load here; other sites open in the browser, away from the
                // bridge's extension.
                if (Constants.isServerUrl(request.uri) || request.uri.startsWith("about:")) {
                    return GeckoResult.fromValue(AllowOrDeny.ALLOW);
                }
                // For example, a URL that Constants.isServerUrl accepts loads in place, while any
                // other non-about: link is passed to CommonUtils.openOutside and the session's own
                // navigation is denied.
                CommonUtils.openOutside(GeckoH5Activity.this, request.uri);
                return GeckoResult.fromValue(AllowOrDeny.DENY);
            }
        });

        session.setProgressDelegate(new GeckoSession.ProgressDelegate() {
            @Override
            public void onPageStart(GeckoSession session, String url) {
                // 只缓存 URL，交给 onPageStop 的结果决定是否需要关闭加载遮罩。
                pendingPageUrl = url;
                Log.d(TAG, "onPageStart url=" + url);
            }

            @Override
            public void onPageStop(GeckoSession session, boolean success) {
                Log.d(TAG, "onPageStop success=" + success + " url=" + pendingPageUrl);
                // Failed loads and empty or about: URLs leave the overlay up and skip the sync
                // block, so an about:blank stop does not use up a load pass.
                if (!success || !shouldDismissLoadingForUrl(pendingPageUrl)) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This Handler is created inside the UI-thread runnable, so it binds to
                        // the main looper and the 150 ms delayed work also runs on the UI thread.
                        new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingOnce();
                                onWebPageLoadFinished();
                            }
                        }, 150);
                    }
                });
            }
        });

        session.setPromptDelegate(new GeckoSession.PromptDelegate() {
            @Nullable
            @Override
            public GeckoResult<PromptResponse> onFilePrompt(
                    @NonNull GeckoSession geckoSession, @NonNull FilePrompt prompt) {
                if (fileChooserBridge != null) {
                    return fileChooserBridge.onFilePrompt(prompt);
                }
                // Without a file chooser bridge the prompt is dismissed, so the page's file input
                // resolves with no files instead of waiting.
                return GeckoResult.fromValue(prompt.dismiss());
            }

            @Override
            public GeckoResult<PromptResponse> onAlertPrompt(
                    @NonNull GeckoSession session,
                    @NonNull AlertPrompt prompt
            ) {
                // Returned pending and completed only when the user taps the button; the dialog is
                // not cancelable, so back presses or outside taps cannot leave the page's alert
                // unresolved.
                GeckoResult<PromptResponse> result = new GeckoResult<>();

                runOnUiThread(() -> {
                    android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(GeckoH5Activity.this);
                    b.setTitle(prompt.title != null ? prompt.title : "提示");
                    b.setMessage(prompt.message != null ? prompt.message : "");
                    b.setPositiveButton("确定", (dialog, which) -> {
                        result.complete(prompt.dismiss());
                        dialog.dismiss();
                    });
                    b.setCancelable(false);
                    b.show();
                });

                return result;
            }
        });

        // open has to come before setSession and before any loadUri call.
        session.open(runtime);
        geckoView.setSession(session);
    }

    /**
     * 从 assets/webextension/ 加载内置 WebExtension，加载成功后绑定 MessageDelegate。
     */
    private void loadWebExtension() {
        runtime.getWebExtensionController()
                .ensureBuiltIn("resource://android/assets/webextension/", "geckoview-bridge@bie.com")
                .accept(extension -> runOnUiThread(() -> {
                    // The delegate is bound on the UI thread under the native app name "browser",
                    // which the extension must use when it connects; if the extension fails to
                    // load, the error is only logged and the port never connects.
                    session.getWebExtensionController().setMessageDelegate(
                            extension,
                            messageDelegate,
                            "browser"
                    );
                    Log.d(TAG, "WebExtension loaded: " + extension.id);
                }), throwable -> Log.e(TAG, "Failed to load WebExtension", throwable));
    }

    private void loadHtmlPage() {
        String url = resolveH5Url(getIntent());
        session.loadUri(url);
    }

    private String resolveH5Url(Intent intent) {
        // 直接使用常量配置
        return Constants.WEB_URL;
    }

    // ------------------------------------------------------------------
    // WebExtension MessageDelegate
    // ------------------------------------------------------------------

    private final WebExtension.MessageDelegate messageDelegate = new WebExtension.MessageDelegate() {
        @Override
        public void onConnect(@NonNull WebExtension.Port port) {
            // Each new connection replaces nativePort, so only the latest port gets outbound
            // messages; its delegate passes JSONObject messages on and ignores any other type.
            nativePort = port;
            Log.d(TAG, "WebExtension port connected");

            port.setDelegate(new WebExtension.PortDelegate() {
                @Override
                public void onPortMessage(@Nullable Object message,
                                          @NonNull WebExtension.Port senderPort) {
                    if (message instanceof JSONObject) {
                        handleMessageFromJS((JSONObject) message);
                    }
                }
            });
        }
    };

    /**
     * 处理 H5 侧发来的消息；直接复用 {@link H5NativeBridgeHandler}。
     */
    private void handleMessageFromJS(final JSONObject message) {
        // Bridge handling always runs on the UI thread, whatever thread delivered the port
        // message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bridgeHandler != null) {
                    bridgeHandler.handleMessage(message);
                }
            }
        });
    }

    protected void prepareWebContentFullScreen() {
        // Lets page content extend under the status bar; the page learns the bar height through
        // the setStatusBarHeight event and can pad itself.
        webContentFullScreen = true;
        deleteStatusPadding();
        applyH5StatusBarMode();
    }

    private void applyH5StatusBarMode() {
        // The value replaces all earlier system UI flags, so the HIDE and IMMERSIVE flags from
        // hideStatusBar are cleared and both bars show again, with content laid out beneath the
        // status bar.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
    }

    /**
     * Example: null or "" gives false, "about:blank" gives false, and any other URL gives true.
     */
    private static boolean shouldDismissLoadingForUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith("about:")) {
            return false;
        }
        return true;
    }

    protected void onWebPageLoadFinished() {
        // Example: the first three qualifying stops run the sync block, with pass 1 also asking
        // for version info; a fourth stop, such as after a reload, sends nothing.
        if (pageLoadPass >= 3) {
            return;
        }
        pageLoadPass++;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Bridges are rebuilt if missing and soundfonts are loaded if needed before the
                // values are pushed to the page in this order.
                ensureBridgesReady();
                if (musicBridge != null) {
                    musicBridge.loadSoundfontsIfNeeded();
                }

                emitEvent("syncPlatform", "gecko-android");
                syncStatusBarHeightToH5();
                emitEvent("syncSupportNativeRecord", "1");
                syncVersionNameToH5();
                syncDeviceInfoToH5();
                syncGeckoDecisionToH5();
                listenKeyboardChange();

                if (pageLoadPass == 1 && commonBridge != null) {
                    commonBridge.requestForVersionInfo();
                }
            }
        });
    }

    private void listenKeyboardChange() {
        if (keyboardListenerAttached) {
            return;
        }
        // The flag is set before the lookup and reset when the content view is missing, so a later
        // pass can try again.
        keyboardListenerAttached = true;

        final View rootView = findViewById(android.R.id.content);
        if (rootView == null) {
            keyboardListenerAttached = false;
            return;
        }

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);

                int realScreenHeight = getRealScreenHeight();
                // Gap between the bottom of the visible frame and the bottom of the physical
                // screen; only a gap between 15% and 60% of the screen counts as a keyboard.
                int heightDifference = realScreenHeight - rect.bottom;

                // Example: on a 2400 px screen a 900 px gap lies between 360 and 1440, so the
                // keyboard is showing, and at density 3.0 the page receives 300.
                boolean isKeyboardShowing = heightDifference > realScreenHeight * 0.15d
                        && heightDifference < realScreenHeight * 0.6d;

                if (isKeyboardShowing) {
                    int keyboardHeight = (int) (heightDifference / getResources().getDisplayMetrics().density);
                    onKeyboardChange(true, keyboardHeight);
                } else {
                    onKeyboardChange(false, 0);
                }
            }
        });
    }

    /**
     * Real metrics include the system bars, matching the absolute rect.bottom from
     * getWindowVisibleDisplayFrame.
     */
    private int getRealScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Called on every global layout pass, so the page receives repeated keyboardup or keyboarddown
     * events even when the state has not changed.
     */
    private void onKeyboardChange(final boolean visible, final int height) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    emitEvent("keyboardup", String.valueOf(height));
                } else {
                    emitEvent("keyboarddown", null);
                }
            }
        });
    }

    /**
     * Builds each missing piece in dependency order: the emitter first because every bridge takes
     * it, the recorder before the music bridge that receives it, and wxApi before the common
     * bridge; fields already set are kept, so repeated calls are cheap.
     */
    private void ensureBridgesReady() {
        if (h5JsEmitter == null) {
            // The emitter sends through this activity's emitEvent, so every bridge event shares
            // the port and its retry path.
            h5JsEmitter = new GeckoH5JsEmitter(new GeckoH5JsEmitter.EventSink() {
                @Override
                public void emitEvent(String eventName, Object data) {
                    GeckoH5Activity.this.emitEvent(eventName, data);
                }
            });
        }
        if (audioRecorder == null) {
            audioRecorder = new AudioRecorder(this, h5JsEmitter);
        }
        if (spaceBridge == null) {
            spaceBridge = new H5SpaceNativeBridge(this, h5JsEmitter);
        }
        if (fileChooserBridge == null) {
            fileChooserBridge = new H5FileChooserBridge(this, h5JsEmitter);
        }
        if (musicBridge == null) {
            musicBridge = new H5MusicNativeBridge(this, h5JsEmitter);
            musicBridge.setAudioRecorder(audioRecorder);
        }
        if (wxApi == null) {
            String appId = "YOUR_WECHAT_APP_ID";
            wxApi = WXAPIFactory.createWXAPI(this, appId, true);
            wxApi.registerApp(appId);
        }
        if (commonBridge == null) {
            commonBridge = new H5CommonNativeBridge(this, h5JsEmitter, wxApi);
        }
    }

    private void registerWxLoginReceiver() {
        // Every broadcast dismisses the progress overlay, then each extra that is present maps to
        // a page event in the order below, so one broadcast can fire several; for example,
        // paySuccess sends payFinish with an empty string.
        wxLoginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dismissProgress();
                String goLogin = intent.getStringExtra("go_login");
                String openWechatBindPage = intent.getStringExtra("open_wechat_bind_page");
                String sendCodeForH5Bind = intent.getStringExtra("send_code_for_h5bind");
                String paySuccess = intent.getStringExtra("paySuccess");
                String payFail = intent.getStringExtra("payFail");
                String errMsg = intent.getStringExtra("errMsg");

                if (payFail != null) emitEvent("payFail", "");
                if (paySuccess != null) emitEvent("payFinish", "");
                if (sendCodeForH5Bind != null) emitEvent("wechatAuthCode", sendCodeForH5Bind);
                if (goLogin != null) emitEvent("wechatLoginSuccess", goLogin);
                if (openWechatBindPage != null) {
                    Intent i = new Intent(getApplicationContext(), WechatBindViewController.class);
                    i.putExtra("unionid", intent.getStringExtra("unionid"));
                    i.putExtra("nickname", intent.getStringExtra("nickname"));
                    // The bind screen is launched from the top activity, with the application
                    // context used only to name the component.
                    ActivityUtils.getTopActivity().startActivity(i);
                }
                if (errMsg != null) emitEvent("wechatLoginFail", errMsg);
            }
        };
        IntentFilter intentFilter = new IntentFilter("wxEntry_Login_message_handle");
        // Registered with LocalBroadcastManager, so only broadcasts sent in-process with this
        // action reach it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(wxLoginReceiver, intentFilter);
    }

    private void dismissLoadingOnce() {
        if (webContentShown) {
            return;
        }
        webContentShown = true;
        dismissProgress();
    }

    protected AudioRecorder getAudioRecorder() {
        return audioRecorder;
    }

    protected void syncStatusBarHeightToH5() {
        emitEvent("setStatusBarHeight", resolveStatusBarHeightCssPx(this));
    }

    /**
     * Example: a 72 px status bar at density 3.0 gives 24; a density of zero or less, or a rounded
     * result of 0, gives 44.
     */
    static int resolveStatusBarHeightCssPx(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        if (density <= 0f) {
            return 44;
        }
        int statusBarHeightPx = getStatusBarHeight(context);
        int cssPx = Math.round(statusBarHeightPx / density);
        return cssPx > 0 ? cssPx : 44;
    }

    private void syncVersionNameToH5() {
        try {
            // versionName can be null, in which case emitEvent leaves the data key out.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            emitEvent("syncVersionName", versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "syncVersionName failed", e);
        }
    }

    private void syncDeviceInfoToH5() {
        emitEvent("syncDeviceInfo", NewH5Activity.getDeviceInfoAndroid());
    }

    private void syncGeckoDecisionToH5() {
        String decisionJson = com.allano.chori.android.utils.HarmonyOsUtils.getGeckoDecisionJson();
        // Nothing is sent when the decision string is null or empty; otherwise it goes to the page
        // as a string, not a parsed object.
        if (!TextUtils.isEmpty(decisionJson)) {
            emitEvent("syncGeckoDecision", decisionJson);
        }
    }

    protected void notifyH5(String eventName, String data) {
        // setStatusBarHeight data is sent as a number: "30" sends 30, while "abc" or null makes
        // parseInt throw and sends the computed height instead.
        if ("setStatusBarHeight".equals(eventName)) {
            try {
                emitEvent(eventName, Integer.parseInt(data));
            } catch (NumberFormatException ex) {
                emitEvent(eventName, resolveStatusBarHeightCssPx(this));
            }
            return;
        }
        emitEvent(eventName, data);
    }

    // ------------------------------------------------------------------
    // 辅助：通过 WebExtension Port 发送事件给 H5
    // ------------------------------------------------------------------

    private void emitEvent(String eventName, Object data) {
        try {
            // The payload has type "event", the event name and an optional data value; null data
            // leaves the key out, so the page sees no data key rather than null.
            JSONObject payload = new JSONObject();
            payload.put("type", "event");
            payload.put("event", eventName);
            if (data != null) {
                payload.put("data", data);
            }
            sendMessageToJS(wrapNativeMessage(payload));
        } catch (JSONException e) {
            Log.e(TAG, "emitEvent failed: " + eventName, e);
        }
    }

    private void emitPhysicalReturn() {
        try {
            // Sent in its own shape with success true and empty data, not through emitEvent.
            JSONObject payload = new JSONObject();
            payload.put("type", "physicalReturn");
            payload.put("success", true);
            payload.put("data", "");
            sendMessageToJS(wrapNativeMessage(payload));
        } catch (JSONException e) {
            Log.e(TAG, "emitPhysicalReturn failed", e);
        }
    }

    private JSONObject wrapNativeMessage(JSONObject payload) throws JSONException {
        // Every outbound message is an object with type FROM_NATIVE_TO_PAGE and the event object
        // under payload.
        JSONObject wrapper = new JSONObject();
        wrapper.put("type", "FROM_NATIVE_TO_PAGE");
        wrapper.put("payload", payload);
        return wrapper;
    }

    private void sendMessageToJS(final JSONObject message) {
        // Sending always moves to the UI thread; when the port is still null the message goes to
        // the retry loop instead of being posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (nativePort != null) {
                    nativePort.postMessage(message);
                } else {
                    Log.w(TAG, "Port not connected, queue until extension ready");
                    retrySendMessage(message, 0);
                }
            }
        });
    }

    /**
     * Example: it checks every 300 ms and posts as soon as the port appears; retryCount 0 through
     * 10 gives eleven checks over about 3 seconds, then the message is dropped. Each message has
     * its own timer, so queued messages can be posted in any order.
     */
    private void retrySendMessage(final JSONObject message, final int retryCount) {
        if (nativePort != null) {
            nativePort.postMessage(message);
            return;
        }

        if (retryCount >= 10) {
            Log.w(TAG, "Give up sending message, port still null");
            return;
        }

        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                retrySendMessage(message, retryCount + 1);
            }
        }, 300);
    }

    // ------------------------------------------------------------------
    // 状态栏工具
    // ------------------------------------------------------------------

    protected void hideStatusBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides both bars in immersive mode; this set replaces the layout flags and is
                // itself replaced when applyH5StatusBarMode runs, including on focus regain.
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE);
            }
        });
    }

    protected void showStatusBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyH5StatusBarMode();
            }
        });
    }
}
