/*
 * Sets up process-wide services when the app process starts. It stores the application context for
 * static access. Only when the stored "privacy" flag is true does it start the X5 web core and
 * pre-initialise Umeng, then finish push setup on a background thread. The static init method
 * installs every push callback before registering the device, and registerDevicePush adds the
 * MiPush and Huawei channels only after a successful registration. OkGo HTTP defaults and the
 * global refresh header and footer factories are installed on every start, whatever the flag.
 */
package com.allano.chori.android;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.allano.chori.android.activity.h5.H5ActivityLauncher;
import com.allano.chori.android.activity.h5.NewH5Activity;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;
import com.mabeijianxi.smallvideorecord2.DeviceUtils;
import com.mabeijianxi.smallvideorecord2.JianXiCamera;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushConnectStateListener;
import com.umeng.message.api.UPushInAppMessageCallback;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushThirdTokenCallback;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class IArtApplication extends Application {
    public static final String TAG = "UPushDemo";
    /**
     * Static so callers without a Context can reach the application context; an application
     * context can be held for the life of the process without keeping any activity alive.
     */
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // Utils must be initialised before SPUtils.getInstance on the next line, which reads
        // preferences through the context Utils was given.
        Utils.init(this);
        // The flag defaults to false, so on a fresh install the whole X5 and push block is skipped
        // until true has been stored under "privacy".
        boolean isTrue = SPUtils.getInstance().getBoolean("privacy", false);
        if(isTrue){
            // Once the X5 core is ready, the settings map turns on the speedy class loader and the
            // dex loader service; the view-finished callback does nothing here.
            QbSdk.initX5Environment( this,  new QbSdk.PreInitCallback() {
                @Override
                public void onCoreInitFinished() {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("use_speedy_classloader", true);
                    map.put("use_dexloader_service", true);
                    QbSdk.initTbsSettings(map);
                }

                @Override
                public void onViewInitFinished(boolean b) {

                }
            });
            // preInit runs on the main thread first; the full UMConfigure.init inside init(...)
            // comes later, on the worker thread started below.
            UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "bie");
            // onCreate does not wait for this thread, so push may not be registered yet when the
            // first activity starts.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    init(getApplicationContext());
                }}).start(); // 开启一条子线程异步初始化友盟推送
        }

        // Runs whatever the privacy flag holds, so network and list setup never depend on the push
        // SDKs.
        initHttp();
        initSmartRefreshLayout();
    }

    /**
     * onCreate calls this on a worker thread. Every handler and listener is installed before
     * register is called, so messages and clicks that follow registration already have handlers.
     */
    public static void init(Context applicationContext) {
        UMConfigure.init(applicationContext, "YOUR_UMENG_APP_KEY", "bie", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
        final Context context = applicationContext;
        //获取消息推送代理示例
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setDisplayNotificationNumber(0);
        //设置消息处理回调
        mPushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                // The super call shows the notification the library's default way; this override
                // only adds a log line after it.
                super.dealWithNotificationMessage(context, msg);
                Log.i(TAG, "notification receiver:\n" + msg.getRaw().toString());
            }

            @Override
            public Notification getNotification(Context context, final UMessage msg) {
                return super.getNotification(context, msg);
            }

            @Override
            public void dealWithCustomMessage(Context context, final UMessage msg) {
                super.dealWithCustomMessage(context, msg);
                Log.i(TAG, "custom receiver:\n" + msg.getRaw().toString());
            }
        });
        //设置通知点击监听事件
        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void openActivity(Context context, UMessage msg) {
                super.openActivity(context, msg);
                Log.i(TAG,"click open activity:\n"+msg.getRaw().toString());
            }

            // Unlike the other click handlers, this one does not call super, so the library's
            // default app launch does not happen. Instead the title, text and extras go to the H5
            // screen, either by starting it or by a local broadcast.
            @Override
            public void launchApp(Context context, UMessage msg) {
                Log.i(TAG,"click launch app:\n"+msg.getRaw().toString());
                try {
                    // Only the broadcast branch uses this intent; the launch branch copies just
                    // the bundle into its own intent.
                    Intent intent = new Intent("com.example.umengpush.MESSAGE_RECEIVED_ACTION");
                    Bundle bundle = new Bundle();
                    bundle.putString("title", msg.title);
                    bundle.putString("content", msg.text);
                    // A message without extra data passes an empty map.
                    bundle.putString("extra", msg.extra == null ? "{}" : msg.extra.toString());
                    intent.putExtras(bundle);
                    // When the H5 screen is not in the foreground, a fresh launch intent carries
                    // the same bundle. NEW_TASK is needed because this context need not be an
                    // activity, and CLEAR_TOP drops activities above an existing instance.
                    // Otherwise the page on screen gets the data through LocalBroadcastManager,
                    // which reaches only receivers in this process.
                    if(!NewH5Activity.isForeground){
                        Intent intent1 = H5ActivityLauncher.createIntent(context);
                        intent1.putExtras(bundle);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent1);
                    }else{
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                } catch (Throwable t) {
                }
            }

            @Override
            public void openUrl(Context context, UMessage msg) {
                super.openUrl(context, msg);
                Log.i(TAG,"click open deeplink:\n"+msg.getRaw().toString());
            }

            @Override
            public void dismissNotification(Context context, UMessage msg) {
                super.dismissNotification(context, msg);
                Log.i(TAG,"dismissNotification:\n"+msg.getRaw().toString());
            }
        });

        //获取第三方厂商的设备Token
        mPushAgent.setThirdTokenCallback(new UPushThirdTokenCallback() {
            @Override
            public void onToken(String type, String token) {
                Log.i(TAG, "push type:" + type + " token:" + token);
            }
        });

        //应用内弹window展示消息
        mPushAgent.setInAppMessageCallback(new UPushInAppMessageCallback() {
            @Override
            public void onShow(Context context, UMessage msg) {
                Log.i(TAG, "inapp message show:" + msg.getRaw().toString());
            }

            @Override
            public void onClick(Context context, UMessage msg) {
                Log.i(TAG, "inapp message click:" + msg.getRaw().toString());
            }

            @Override
            public void onDismiss(Context context, UMessage msg) {
                Log.i(TAG, "inapp message dismiss:" + msg.getRaw().toString());
            }
        });
        mPushAgent.setConnectStateListener(new UPushConnectStateListener() {
            @Override
            public void onConnectStateChanged(boolean isConnect) {
                Log.i(TAG, "connect state changed: " + isConnect);
            }
        });
        // The result arrives asynchronously. If registration fails, the vendor channels are never
        // registered, because registerDevicePush is called only from onSuccess.
        mPushAgent.register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回deviceToken deviceToken是推送消息的唯一标志
                Log.i("log", "deviceToken: " + deviceToken);
                registerDevicePush(context);
            }
            @Override
            public void onFailure(String s, String s1) {
                Log.e("log", "register failed! code:" + s + ",desc:" + s1);
            }
        });
    }

    /**
     * 注册小米、华为厂商推送通道
     */
    public static void registerDevicePush(Context context) {
        MiPushRegistar.register(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY", false);

        // Huawei registration is always given the application context, even if a narrower context
        // was passed in.
        HuaWeiRegister.register(context.getApplicationContext());
    }

    /**
     * 初始化腾讯x5WebView
     */
    private void initX5WebView() {
        // Unlike the inline setup in onCreate, this callback leaves the TBS settings untouched and
        // only logs whether view initialisation finished.
        QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                //x5内核初始化完成的回调
                Log.d("app", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), callback);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install has to run here, before onCreate, so that classes in secondary dex
        // files can load when onCreate first uses them.
        super.attachBaseContext(base);
        //分包处理
        MultiDex.install(this);
    }

    /**
     * 下拉刷新、加载更多初始化
     */
    private void initSmartRefreshLayout() {
        //默认全局Header
        SmartRefreshLayout.setDefaultRefreshHeaderCreater(new DefaultRefreshHeaderCreater() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // The factory runs for each SmartRefreshLayout that sets no header of its own, so
                // every list gets its own ClassicsHeader instance.
                return new ClassicsHeader(context).setSpinnerStyle(SpinnerStyle.Translate);//指定为经典Header
            }
        });
        //默认全局Footer
        SmartRefreshLayout.setDefaultRefreshFooterCreater(new DefaultRefreshFooterCreater() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                //指定为经典Footer
                return new ClassicsFooter(context).setSpinnerStyle(SpinnerStyle.Translate);
            }
        });


    }

    /**
     * The video cache goes in the parent of the external cache directory, under ffmpeg/. For
     * example, a cache dir of /sdcard/Android/data/pkg/cache gives
     * /sdcard/Android/data/pkg/ffmpeg/.
     */
    public void initSmallVideo(Context context) {
        File dcim = new File(getExternalCacheDir().getPath());
        File fileCache = dcim.getParentFile();
        // When DeviceUtils.isZte() is true and that parent does not exist, "/sdcard/" is rewritten
        // to "/sdcard-ext/". For example, /sdcard/Android/data/pkg becomes
        // /sdcard-ext/Android/data/pkg/ffmpeg/.
        if (DeviceUtils.isZte()) {
            if (fileCache.exists()) {
                JianXiCamera.setVideoCachePath(fileCache + "/ffmpeg/");
            } else {
                JianXiCamera.setVideoCachePath(fileCache.getPath().replace(
                        "/sdcard/", "/sdcard-ext/")
                        + "/ffmpeg/");
            }
        } else {
            JianXiCamera.setVideoCachePath(fileCache + "/ffmpeg/");
        }
        // 初始化拍摄
        JianXiCamera.initialize(false, null);
    }

    /**
     * Builds one OkHttpClient and installs it as OkGo's global client. If anything throws before
     * the init chain runs, the stack trace is printed and OkGo is left without this configuration.
     */
    private void initHttp() {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            //日志显示级别
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
            // BODY level logs full request and response bodies under the "OkGo" tag.
            loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
            //新的颜色设置
            loggingInterceptor.setColorLevel(Level.INFO);
            builder.addInterceptor(loggingInterceptor);
            //超时时间设置为60秒
            builder.readTimeout(60000L, TimeUnit.MILLISECONDS);      //全局的读取超时时间
            builder.writeTimeout(60000L, TimeUnit.MILLISECONDS);     //全局的写入超时时间
            builder.connectTimeout(60000L, TimeUnit.MILLISECONDS);   //全局的连接超时时间
            //全局cookie,OkGo会自动管理Cookie
            builder.cookieJar(new CookieJarImpl(new SPCookieStore(this)));

            // Delegates to the platform default verifier, so HTTPS hostname checks give the same
            // results as with no custom verifier.
            builder.hostnameVerifier(new SafeHostnameVerifier());

            // 配置公共请求头
            HttpHeaders headers = new HttpHeaders();
            // These headers go on every OkGo request: the app's version name and a platform value
            // of "8".
            headers.put("version", AppUtils.getAppVersionName());
            headers.put("platform", "8");
            headers.put("channel", "");

            // The retry count lets a failed request be tried up to three more times before the
            // failure reaches the caller.
            OkGo.getInstance().init(this)                           //必须调用初始化
                    .setOkHttpClient(builder.build())               //必须设置OkHttpClient
                    .setCacheMode(CacheMode.NO_CACHE)               //全局统一缓存模式
                    .setCacheTime(-1)            //全局统一缓存时间,永不过期
                    .setRetryCount(3)                   //全局统一超时重连次数
                    .addCommonHeaders(headers);                     //全局公共头




        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 按系统默认规则校验主机名
    private class SafeHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    /**
     * Returns the application context stored in onCreate, not the Application object; it is null
     * if read before onCreate has run.
     */
    public static Context getContext() {
        return mContext;
    }

}
