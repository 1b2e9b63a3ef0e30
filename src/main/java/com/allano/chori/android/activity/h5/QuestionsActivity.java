/*
 * Shows a web page in a full-screen web view, taking its address from the launching intent's "url"
 * extra, with a progress indicator that closes once the page reports 100% progress. initBindView
 * attaches the page callbacks, configures the WebSettings and their private storage directories,
 * exposes the activity to page scripts and loads the URL last. The page's own title replaces the
 * screen title when it is not empty. onDestroy releases the web view.
 */
package com.allano.chori.android.activity.h5;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import butterknife.BindView;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.R;
import com.blankj.utilcode.util.ToastUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class QuestionsActivity extends BaseActivity{

    @BindView(R.id.fullWebView)
    WebView fullWebView;


    @Override
    public void initBindView(Bundle bundle) {
        setTitle("问卷调查");
        String url=getIntent().getStringExtra("url");
        // Without the extra, only a toast is shown: the progress indicator is never started, no
        // settings are applied and nothing is loaded.
        if (url==null){
            ToastUtils.showShort("网址错误！");
            return;
        }
        // The indicator is closed only by onProgressChanged reaching 100, so a page that never
        // finishes loading keeps it on screen.
        showProgress();
        // A plain client keeps navigation from links inside this view rather than handing it to
        // another app.
        fullWebView.setWebViewClient(new WebViewClient());
        fullWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                // Empty titles are skipped so the fixed "问卷调查" title set above stays in place.
                if (!TextUtils.isEmpty(s)){
                    setTitle(s);
                }
                super.onReceivedTitle(webView, s);
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                // Only the exact value 100 closes the indicator; intermediate values such as 80
                // leave it showing.
                if (i == 100) {
                    dismissProgress();
                }
                super.onProgressChanged(webView, i);
            }
        });
        WebSettings webSetting = fullWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setSavePassword(false);
        webSetting.setTextZoom(100);
        //数据库
        webSetting.setDatabaseEnabled(true);
        // 开启 Application H5 Caches 功能
        webSetting.setAppCacheEnabled(true);
        // 设置是否加载网络图像
        webSetting.setLoadsImagesAutomatically(true);
        //多窗口
        webSetting.setSupportMultipleWindows(false);
        webSetting.setBlockNetworkImage(false);// 解决图片不显示
        webSetting.setAllowFileAccess(true);// 允许访问文件数据
        // File URLs may be opened, but scripts running in them may not read other files or other
        // origins.
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);

        // Single-column layout together with overview mode and a wide viewport fits pages to the
        // screen width.
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setLoadWithOverviewMode(true);//视图
        webSetting.setUseWideViewPort(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setNeedInitialFocus(true);
        webSetting.setDefaultTextEncodingName("utf-8");//设置编码格式
        webSetting.setDefaultFontSize(16);
        webSetting.setMinimumFontSize(12);//设置 WebView 最小字体大小
        // getDir creates the private directory when it is missing; the app cache, databases and
        // geolocation data each get their own directory.
        String dir = this.getDir("appcache", Context.MODE_PRIVATE).getPath();
        webSetting.setAppCachePath(dir);
        webSetting.setDatabasePath(this.getDir("database", Context.MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        // No size limit is placed on the app cache from this code.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        // The video parameters are sent only when the extension object is present.
        if (fullWebView.getWebViewClientExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", true);// true表示标准全屏，false表示X5全屏；不设置默认false，
            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗；不设置默认true，
            data.putInt("DefaultVideoScreen", 2); // 设置全屏时视频显示：1：以页面内开始播放，2：以全屏开始播放；不设置默认：1
            fullWebView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
        // The page reaches this activity under the name "$app"; it is registered before loadUrl so
        // scripts can see it from the first load.
        fullWebView.addJavascriptInterface(this, "$app");
        // Loading comes last so that every setting above applies to the first request.
        fullWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        if (fullWebView != null) {
            // Releases the web view's resources before the activity itself is torn down.
            fullWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_question;
    }
}
