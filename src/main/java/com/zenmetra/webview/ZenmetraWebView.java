package com.zenmetra.webview;

import android.content.Context;
import android.util.Base64;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.unity3d.player.UnityPlayer;

/**
 * Simple subclass of WebView, which tracks page load state and stores errors
 */
public class ZenmetraWebView extends WebView
{
    ZenmetraWebViewClient webViewClient;

    public ZenmetraWebView()
    {
        this( UnityPlayer.currentActivity);
    }

    public ZenmetraWebView(@NonNull Context context)
    {
        super(context);
    }

    public boolean isPageLoaded()
    {
        return webViewClient.pageHasLoaded;
    }

    public String getWebpageError()
    {
        return webViewClient.webpageError;
    }

    /**
     * Initialize and set properties of WebView as needed, prior to the use of webpage loaders
     */
    public void Initialize(final int width, final int height)
    {
        this.layout(0, 0, width, height);
        this.setDrawingCacheEnabled( true);
        clearCache(true);

        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

        // allow mixed content
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // attach webviewclient
        webViewClient = new ZenmetraWebViewClient();
        this.setWebViewClient( webViewClient);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        WebView.setWebContentsDebuggingEnabled(false);

        //suppress console messages from the page
        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return true;
            }
        });
    }

    // customised LoadURL so loads include clearing previous state
    @Override
    public void loadUrl(String url)
    {
        // reset load state before loading
        webViewClient.pageHasLoaded = false;
        webViewClient.webpageError = "";

        super.loadUrl(url);
    }

    // customised LoadHtml so loads include clearing previous state
    public void loadHtml( String html)
    {
        // reset load state before loading
        webViewClient.pageHasLoaded = false;
        webViewClient.webpageError = "";

        ZenmetraWebView.this.postVisualStateCallback(1L, new VisualStateCallback()
        {
            @Override
            public void onComplete(long l)
            {
                webViewClient.pageHasLoaded = true;
            }
        });

        loadData(Base64.encodeToString(html.getBytes(), Base64.NO_PADDING), "text/html", "base64");
    }
}
