/*
 * Records the outcome of page loads for a web view: a finished flag plus the last error text.
 * Errors are split into those on the page's own address and those on other requests. Other classes
 * read and reset these public fields directly.
 */
package com.zenmetra.webview;

import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

/**
 * A class to store the results of page loading in the ZenmetraWebview class
 */
public class ZenmetraWebViewClient extends WebViewClient
{
    /**
     * Cleared by the web view before each load and set when loading finishes.
     */
    public boolean pageHasLoaded = false;
    public String webpageError = "";
    public String minorError = "";

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);

        pageHasLoaded = true;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
    {
        super.onReceivedHttpError(view, request, errorResponse);

        // Only a failure for the address the view is showing counts as a page error; an image
        // returning 404 instead fills minorError with text such as "HttpError 404 Not Found".
        if (request != null && request.getUrl() != null && view.getUrl()!=null && request.getUrl().toString().equals(view.getUrl()))
            webpageError = "HttpError " + errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase();
        else
            minorError = "HttpError " + errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
        super.onReceivedError(view, request, error);
        
        // Same split as for HTTP errors; a null request or a null URL counts as minor.
        if (request != null && request.getUrl() != null && view.getUrl()!=null && request.getUrl().toString().equals(view.getUrl()))
            webpageError = "Error " + error.getErrorCode() + " " + error.getDescription();
        else
            minorError = "Error " + error.getErrorCode() + " " + error.getDescription();
    }

}
