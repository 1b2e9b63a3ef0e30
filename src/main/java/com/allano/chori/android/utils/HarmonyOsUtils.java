/*
 * Detects whether the device runs HarmonyOS or sits inside a HarmonyOS Next style container, and
 * decides from that whether GeckoView should be used. refreshGeckoDecisionJson is the hub: it
 * calls isHarmonyOs (reflection on a vendor BuildEx class), getHarmonyMajorVersion (a system
 * property, else a regex over Build.DISPLAY), isHarmonyNextContainer and isArm64. It packs the
 * results into a JSON string and stores it in sCachedGeckoDecisionJson. getGeckoDecisionJson
 * serves that cache when it is present, while shouldUseGeckoView always recomputes it. Every probe
 * swallows its own failures and falls back to false, -1 or the default string, so none of these
 * methods throws.
 */
package com.allano.chori.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.allano.chori.android.IArtApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 鸿蒙检测。
 */
public final class HarmonyOsUtils {

    private static final String TAG = "HarmonyOsUtils";

    private HarmonyOsUtils() {
    }

    private static final String PKG_ZHUOYITONG = "com.huawei.zhuoyitong";
    private static final String PROP_HARMONY_VERSION = "hw_sc.build.platform.version";
    private static final String PROP_HARMONY_HARDWARE = "ro.hardware.harmony";
    /**
     * Captures the digits after a label, case-insensitively, with any spaces or slashes between.
     * For example "HarmonyOS 4.0" gives 4 and "hmos/5" gives 5.
     */
    private static final Pattern PATTERN_HARMONY_LABEL =
            Pattern.compile("(?:HarmonyOS|OpenHarmony|HMOS)[\\s/]*(\\d+)", Pattern.CASE_INSENSITIVE);

    /**
     * Holds the last JSON that was built successfully. It is null until the first refresh, and
     * only refreshGeckoDecisionJson writes it.
     */
    private static String sCachedGeckoDecisionJson;

    public static boolean isHarmonyOs() {
        try {
            Class<?> buildExCls = Class.forName("com.huawei.system.BuildEx");
            // getOsBrand is invoked as a static method, so the receiver argument is ignored. When
            // the class or method is absent the call throws, and the method returns false.
            Object osBrand = buildExCls.getMethod("getOsBrand").invoke(buildExCls);
            return osBrand != null && "Harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable ignore) {
            // ignore
        }
        return false;
    }

    public static String getHarmonyVersion() {
        return getSystemProperty(PROP_HARMONY_VERSION, "");
    }

    /**
     * The version property is tried first, so "4.2.0" gives 4. When that yields -1, Build.DISPLAY
     * is scanned instead, and the result stays -1 if neither source gives a number.
     */
    public static int getHarmonyMajorVersion() {
        int major = parseMajorVersion(getHarmonyVersion());
        if (major >= 0) {
            return major;
        }
        return parseMajorFromDisplay(Build.DISPLAY);
    }

    /**
     * The four checks run in order and the first hit returns true. The package check runs last and
     * needs IArtApplication.getContext to be non-null; otherwise it reports false.
     */
    public static boolean isHarmonyNextContainer() {
        if (cgroupContains("isulad", "zhuoyi", "lxc")) {
            return true;
        }

        String hardwareProp = getSystemProperty(PROP_HARMONY_HARDWARE, "");
        if ("true".equalsIgnoreCase(hardwareProp)) {
            return true;
        }

        if (libHarmonyExists()) {
            return true;
        }

        return isPackageInstalled(IArtApplication.getContext(), PKG_ZHUOYITONG);
    }

    public static boolean isArm64() {
        String[] supported = Build.SUPPORTED_64_BIT_ABIS;
        if (supported != null) {
            for (String abi : supported) {
                if ("arm64-v8a".equals(abi)) {
                    // From API 23 the current process must itself be 64-bit, so a 32-bit process
                    // on an arm64 device returns false. Below API 23 the listed ABI alone counts.
                    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? android.os.Process.is64Bit() : true;
                }
            }
        }
        return false;
    }

    public static boolean shouldUseGeckoView() {
        return shouldUseGeckoView(null);
    }

    /**
     * An empty or null cache triggers a refresh. Once the cache is filled, later calls never
     * re-probe the device.
     */
    public static String getGeckoDecisionJson() {
        if (!TextUtils.isEmpty(sCachedGeckoDecisionJson)) {
            return sCachedGeckoDecisionJson;
        }
        return refreshGeckoDecisionJson();
    }

    public static String refreshGeckoDecisionJson() {
        boolean harmony = isHarmonyOs();
        int major = getHarmonyMajorVersion();
        boolean nextContainer = isHarmonyNextContainer();

        // Gecko needs arm64 plus either HarmonyOS at major version 5 or higher, or a detected
        // container. For example arm64, harmony, major 4 and no container gives false. Major 5
        // gives true. A device that is not arm64 always gives false.
        boolean useGecko = isArm64()
                && ((harmony && major >= 5) || nextContainer);

        String message = "geck=" + useGecko
                + " hy=" + harmony
                + " major=" + major
                + " next=" + nextContainer;

        // If building the JSON fails, "" is returned and any earlier cached value is kept.
        try {
            JSONObject obj = new JSONObject();
            obj.put("useGecko", useGecko);
            obj.put("harmony", harmony);
            obj.put("major", major);
            obj.put("next", nextContainer);
            obj.put("message", message);
            String json = obj.toString();
            sCachedGeckoDecisionJson = json;
            return json;
        } catch (JSONException e) {
            Log.w(TAG, "refreshGeckoDecisionJson failed", e);
            return "";
        }
    }

    public static boolean shouldUseGeckoView(Context unusedContext) {
        // The decision is recomputed on every call, which also rewrites the cache. An empty result
        // makes new JSONObject("") throw, and that case falls through to false.
        String json = refreshGeckoDecisionJson();
        if (!TextUtils.isEmpty(json)) {
            Log.i(TAG, json);
        }
        try {
            JSONObject object = new JSONObject(json);
            return object.optBoolean("useGecko", false);
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Only the part before the first dot is parsed. "4.2.0" gives 4 and "12" gives 12. ".5" has
     * its dot at index 0, so the whole string is parsed, fails, and gives -1.
     */
    private static int parseMajorVersion(String text) {
        if (TextUtils.isEmpty(text)) return -1;
        try {
            String trimmed = text.trim();
            int dot = trimmed.indexOf('.');
            String core = dot > 0 ? trimmed.substring(0, dot) : trimmed;
            return Integer.parseInt(core);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int parseMajorFromDisplay(String display) {
        if (TextUtils.isEmpty(display)) return -1;
        Matcher matcher = PATTERN_HARMONY_LABEL.matcher(display);
        // Only the first label found in the display string is used.
        if (matcher.find()) {
            try {
                return Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    private static boolean cgroupContains(String... keywords) {
        BufferedReader reader = null;
        try {
            // The whole cgroup file is read, lower-cased, and checked as a plain substring against
            // each keyword. An unreadable file gives false.
            reader = new BufferedReader(new FileReader("/proc/self/cgroup"));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
            String content = builder.toString().toLowerCase();
            for (String keyword : keywords) {
                if (content.contains(keyword.toLowerCase())) {
                    return true;
                }
            }
        } catch (Throwable ignore) {
            // ignore
        } finally {
            try {
                // The reader is closed in finally, so it is released even when a keyword match
                // returns early.
                if (reader != null) reader.close();
            } catch (Throwable ignore) {
            }
        }
        return false;
    }

    private static boolean libHarmonyExists() {
        if (new File("/system/lib/libharmony.so").exists()) return true;
        if (new File("/system/lib64/libharmony.so").exists()) return true;
        if (new File("/system/bin/harmony").exists()) return true;
        return false;
    }

    private static boolean isPackageInstalled(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) return false;
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignore) {
            return false;
        }
    }

    private static String getSystemProperty(String key, String defaultValue) {
        try {
            // SystemProperties is a hidden class, so get(String) is reached by reflection. An
            // empty value or any reflection failure returns defaultValue.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getMethod = clazz.getDeclaredMethod("get", String.class);
            Object value = getMethod.invoke(clazz, key);
            return TextUtils.isEmpty((String) value) ? defaultValue : (String) value;
        } catch (Throwable ignore) {
            return defaultValue;
        }
    }
}
