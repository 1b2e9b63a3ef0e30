package com.allano.chori.android;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps every script the app sends a page (evaluateJavascript and javascript: URLs), in order. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    public static final List<String> SCRIPTS = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        SCRIPTS.add(script);
        super.evaluateJavascript(script, callback);
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        if (url.startsWith("javascript:")) SCRIPTS.add(url);
        super.loadUrl(url);
    }

    /** Whether a script sent so far contains the text. */
    public static boolean sent(String text) {
        for (String s : SCRIPTS) {
            if (s.contains(text)) return true;
        }
        return false;
    }

    /** The platform WebView inside an X5 WebView (which falls back to it here). */
    public static WebView inner(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView w = inner(((ViewGroup) view).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /** Plays the page: tells the app's client that the page finished loading. */
    public static void finishPage(View x5WebView) {
        WebView web = inner(x5WebView);
        org.robolectric.Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
    }
}
