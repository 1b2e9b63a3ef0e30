/*
 * Turns native events into JavaScript calls on an X5 WebView. emitEvent formats the handler call,
 * quoting and escaping string values. evaluateJs then trims the body, prefixes it with javascript:
 * when absent and evaluates it, ignoring the returned value.
 */
package com.galmetec.student.android.activity.h5;

import android.os.Handler;
import android.os.Looper;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

/**
 * {@link H5JsEmitter} backed by Tencent X5 {@link WebView}.
 *
 * <p>JavaScript calls are always posted to the main looper before being
 * evaluated.</p>
 */
public final class X5H5JsEmitter implements H5JsEmitter {
    private final WebView webView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public X5H5JsEmitter(WebView webView) {
        this.webView = webView;
    }

    /**
     * @param jsBody Javascript code to execute
     */
    @Override
    public void evaluateJs(String jsBody) {
        // A null WebView or a null body is dropped silently rather than posted.
        if (webView == null || jsBody == null) {
            return;
        }
        final String js = toJavascriptUrl(jsBody);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // NOOP
                    }
                });
            }
        });
    }

    /**
     * A null value gives handler(), and numbers and booleans are inlined unquoted. Anything else
     * goes through String.valueOf inside single quotes. For example, ("stepNext", "2") gives
     * stepNext('2') and ("showPermissionNotice", 4) gives showPermissionNotice(4).
     */
    @Override
    public void emitEvent(String handlerName, Object value) {
        if (handlerName == null) {
            return;
        }
        if (value == null) {
            evaluateJs(handlerName + "()");
            return;
        }
        if (value instanceof Number || value instanceof Boolean) {
            evaluateJs(handlerName + "(" + value + ")");
            return;
        }
        evaluateJs(handlerName + "('" + escapeJsString(String.valueOf(value)) + "')");
    }

    private static String toJavascriptUrl(String jsBody) {
        String trimmed = jsBody.trim();
        if (trimmed.startsWith("javascript:")) {
            return trimmed;
        }
        return "javascript:" + trimmed;
    }

    /**
     * Backslashes are doubled first, so the backslashes added for quotes and line breaks are not
     * doubled again. For example, it's becomes it\'s.
     */
    private static String escapeJsString(String input) {
        return input.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
