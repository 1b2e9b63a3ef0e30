/* Stand-in for GeckoView (org.mozilla.geckoview), a browser engine that cannot run here: the runtime's settings, kept as given. */
package org.mozilla.geckoview;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each builder method and setter here only records its value under its name in values, and no
 * engine ever reads it, unlike GeckoView, where these settings configure the Gecko runtime that
 * GeckoRuntime.create starts.
 */
public class GeckoRuntimeSettings {
    public final Map<String, Object> values = new LinkedHashMap<>();

    public static class Builder {
        private final GeckoRuntimeSettings settings = new GeckoRuntimeSettings();

        private Builder set(String key, Object value) {
            settings.values.put(key, value);
            return this;
        }

        public Builder debugLogging(boolean v) { return set("debugLogging", v); }
        public Builder consoleOutput(boolean v) { return set("consoleOutput", v); }
        public Builder remoteDebuggingEnabled(boolean v) { return set("remoteDebuggingEnabled", v); }
        public Builder pauseForDebugger(boolean v) { return set("pauseForDebugger", v); }
        public Builder javaScriptEnabled(boolean v) { return set("javaScriptEnabled", v); }
        public Builder glMsaaLevel(int v) { return set("glMsaaLevel", v); }
        public Builder useMaxScreenDepth(boolean v) { return set("useMaxScreenDepth", v); }
        public Builder webFontsEnabled(boolean v) { return set("webFontsEnabled", v); }
        public Builder fontInflation(boolean v) { return set("fontInflation", v); }
        public Builder automaticFontSizeAdjustment(boolean v) { return set("automaticFontSizeAdjustment", v); }
        public Builder fontSizeFactor(float v) { return set("fontSizeFactor", v); }
        public Builder webManifest(boolean v) { return set("webManifest", v); }
        public Builder translationsOfferPopup(boolean v) { return set("translationsOfferPopup", v); }
        public Builder loginAutofillEnabled(boolean v) { return set("loginAutofillEnabled", v); }
        public Builder inputAutoZoomEnabled(boolean v) { return set("inputAutoZoomEnabled", v); }
        public Builder globalPrivacyControlEnabled(boolean v) { return set("globalPrivacyControlEnabled", v); }
        public Builder extensionsWebAPIEnabled(boolean v) { return set("extensionsWebAPIEnabled", v); }
        public Builder enterpriseRootsEnabled(boolean v) { return set("enterpriseRootsEnabled", v); }
        public Builder disableShip(boolean v) { return set("disableShip", v); }
        public Builder extensionsProcessEnabled(boolean v) { return set("extensionsProcessEnabled", v); }
        public Builder fissionEnabled(boolean v) { return set("fissionEnabled", v); }
        public Builder trustedRecursiveResolverMode(int v) { return set("trustedRecursiveResolverMode", v); }
        public Builder lowMemoryDetection(boolean v) { return set("lowMemoryDetection", v); }
        public Builder crashPullNeverShowAgain(boolean v) { return set("crashPullNeverShowAgain", v); }

        public GeckoRuntimeSettings build() {
            return settings;
        }
    }

    public GeckoRuntimeSettings setParallelMarkingEnabled(boolean v) {
        values.put("parallelMarkingEnabled", v);
        return this;
    }

    public GeckoRuntimeSettings setFetchPriorityEnabled(boolean v) {
        values.put("fetchPriorityEnabled", v);
        return this;
    }

    public GeckoRuntimeSettings setFdlibmMathEnabled(boolean v) {
        values.put("fdlibmMathEnabled", v);
        return this;
    }
}
