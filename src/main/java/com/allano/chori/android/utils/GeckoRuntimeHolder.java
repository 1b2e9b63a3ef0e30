/*
 * Creates the process's single GeckoRuntime on first request and returns that same runtime
 * afterwards. The runtime is built from a fixed settings set that turns off debugging and several
 * optional web features. getOrCreate is synchronized, so two concurrent first calls can't create
 * two runtimes. It passes the application context, so the runtime does not keep the calling
 * Activity.
 */
package com.allano.chori.android.utils;

import android.content.Context;

import org.mozilla.geckoview.GeckoRuntime;
import org.mozilla.geckoview.GeckoRuntimeSettings;

/**
 * GeckoRuntime 单例持有者——整个进程只持有一个实例。
 */
public final class GeckoRuntimeHolder {

    /**
     * Set once and never cleared, so the settings below apply only to the first creation.
     */
    private static GeckoRuntime sRuntime;

    private GeckoRuntimeHolder() {}

    public static synchronized GeckoRuntime getOrCreate(Context context) {
        if (sRuntime == null) {
            GeckoRuntimeSettings settings = buildPerformanceSettings();
            // The context argument matters only on this first call; later calls ignore it.
            sRuntime = GeckoRuntime.create(context.getApplicationContext(), settings);
        }
        return sRuntime;
    }

    /**
     * 性能优化：关闭不必要的功能，减轻 GPU 和内存负担。
     */
    private static GeckoRuntimeSettings buildPerformanceSettings() {
        GeckoRuntimeSettings settings = new GeckoRuntimeSettings.Builder()
                // 关闭调试相关
                .debugLogging(false)
                .consoleOutput(false)
                .remoteDebuggingEnabled(false)
                .pauseForDebugger(false)
                // 基本功能开关
                .javaScriptEnabled(true)
                .glMsaaLevel(0)
                .useMaxScreenDepth(false)
                .webFontsEnabled(true)
                .fontInflation(false)
                .automaticFontSizeAdjustment(false)
                .fontSizeFactor(1.0f)
                // 关闭不常用 Web 能力
                .webManifest(false)
                .translationsOfferPopup(false)
                .loginAutofillEnabled(false)
                .inputAutoZoomEnabled(false)
                .globalPrivacyControlEnabled(false)
                .extensionsWebAPIEnabled(false)
                .enterpriseRootsEnabled(false)
                // 进程相关
                .disableShip(true)
                .extensionsProcessEnabled(true)
                .fissionEnabled(false)
                // DNS-over-HTTPS 关闭
                .trustedRecursiveResolverMode(0)
                // 低内存检测
                .lowMemoryDetection(true)
				.crashPullNeverShowAgain(true) 
                .build();
		
		// These three options are set on the built settings object before it is returned and
		// passed to GeckoRuntime.create.
		settings.setParallelMarkingEnabled(true);
		settings.setFetchPriorityEnabled(false); // 关闭 fetch 优先级
        settings.setFdlibmMathEnabled(false); // 不使用 fdlibm 数学库
        return settings;
    }
}
