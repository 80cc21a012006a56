/*
 * Wraps an optional app WebViewClient so URLs loaded in a WebView can be reported while the app
 * client still gets every callback. For navigation and resource callbacks, the listener is
 * notified first, then the base WebViewClient runs, then the delegate. Where a callback returns a
 * value, the delegate's answer is used when a delegate exists; otherwise the base result is
 * returned. Some callbacks, such as SSL, auth and login, are forwarded without any reporting. A
 * crashed render process is handled specially: the dead WebView is torn down, immediately or
 * through the listener.
 */
package p.haeg.mediation;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class WebViewClientWrapper extends WebViewClient {

    /**
     * When this is null, the wrapper acts as a plain WebViewClient.
     */
    public WebViewClient delegate;
    /**
     * The constructor does not set this; it is assigned from outside, and while it is null no URLs
     * are reported.
     */
    public AdActionListener listener;

    public WebViewClientWrapper(@Nullable WebViewClient delegate) {
        this.delegate = delegate;
    }

    /**
     * After release, the wrapper behaves as a plain WebViewClient with no forwarding or reporting.
     */
    public void release() {
        this.delegate = null;
        this.listener = null;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        if (delegate != null) {
            delegate.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        super.onFormResubmission(view, dontResend, resend);
        if (delegate != null) {
            delegate.onFormResubmission(view, dontResend, resend);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // Reporting comes before the base and delegate calls, so the listener sees the URL even if
        // a later step throws.
        if (listener != null) {
            listener.onUrlReceived(url);
        }
        super.onLoadResource(view, url);
        if (delegate != null) {
            delegate.onLoadResource(view, url);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onPageCommitVisible(WebView view, String url) {
        if (listener != null) {
            listener.onUrlReceived(url);
        }
        super.onPageCommitVisible(view, url);
        if (delegate != null) {
            delegate.onPageCommitVisible(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (listener != null) {
            listener.onUrlReceived(url);
        }
        super.onPageFinished(view, url);
        if (delegate != null) {
            delegate.onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (listener != null) {
            listener.onUrlReceived(url);
        }
        super.onPageStarted(view, url, favicon);
        if (delegate != null) {
            delegate.onPageStarted(view, url, favicon);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        // Only the host is reported here, not a full URL.
        if ((request != null) && (listener != null)) {
            listener.onUrlReceived(request.getHost());
        }
        super.onReceivedClientCertRequest(view, request);
        if (delegate != null) {
            delegate.onReceivedClientCertRequest(view, request);
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if ((request != null) && (listener != null)) {
            // Request-based callbacks report a Uri through onUriReceived, while String-based ones
            // use onUrlReceived.
            listener.onUriReceived(request.getUrl());
        }
        super.onReceivedError(view, request, error);
        if (delegate != null) {
            delegate.onReceivedError(view, request, error);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
        if (delegate != null) {
            delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if ((request != null) && (listener != null)) {
            listener.onUriReceived(request.getUrl());
        }
        super.onReceivedHttpError(view, request, errorResponse);
        if (delegate != null) {
            delegate.onReceivedHttpError(view, request, errorResponse);
        }
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, @Nullable String account, String args) {
        super.onReceivedLoginRequest(view, realm, account, args);
        if (delegate != null) {
            delegate.onReceivedLoginRequest(view, realm, account, args);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        if (delegate != null) {
            delegate.onReceivedSslError(view, handler, error);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // The base result is ignored; the method returns true so Android does not kill the app
        // process when the WebView's renderer dies.
        super.onRenderProcessGone(view, detail);
        if (listener != null) {
            // Deferred cleanup: notify the delegate and listener, then tear down the dead WebView
            listener.onEventReceived(new SafeCallable(() -> {
                if (delegate != null) {
                    delegate.onRenderProcessGone(view, detail);
                }
                // The listener is checked again because release may have cleared it before the
                // callable runs.
                if (listener != null) {
                    listener.onDismissed();
                }
                if (view != null) {
                    // Both clients are cleared before destroy so the dead WebView stops calling
                    // back into this wrapper.
                    view.setWebViewClient(null);
                    view.setWebChromeClient(null);
                    view.destroy();
                }
                return true;
            }));
        } else {
            // With no listener, the same teardown runs at once and no dismissal event is sent.
            if (delegate != null) {
                delegate.onRenderProcessGone(view, detail);
            }
            if (view != null) {
                view.setWebViewClient(null);
                view.setWebChromeClient(null);
                view.destroy();
            }
        }
        // Returns true on both paths, whatever the delegate returns.
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.O_MR1)
    @Override
    public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
        super.onSafeBrowsingHit(view, request, threatType, callback);
        if (delegate != null) {
            delegate.onSafeBrowsingHit(view, request, threatType, callback);
        }
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
        if (delegate != null) {
            delegate.onScaleChanged(view, oldScale, newScale);
        }
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        super.onTooManyRedirects(view, cancelMsg, continueMsg);
        if (delegate != null) {
            delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        super.onUnhandledKeyEvent(view, event);
        if (delegate != null) {
            delegate.onUnhandledKeyEvent(view, event);
        }
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (request != null && listener != null) {
            listener.onUriReceived(request.getUrl());
        }
        // The base is still called when a delegate exists, but then its result is discarded; the
        // delegate's response, even null, is returned.
        WebResourceResponse result = super.shouldInterceptRequest(view, request);
        if (delegate != null) {
            return delegate.shouldInterceptRequest(view, request);
        }
        return result;
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        // The delegate's answer decides whether the key event is consumed; the base result is used
        // only without a delegate.
        boolean res = super.shouldOverrideKeyEvent(view, event);
        if (delegate != null) {
            return delegate.shouldOverrideKeyEvent(view, event);
        }
        return res;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // This String overload serves older platforms, while the request overload below serves API
        // 24 and up; both report before deciding.
        if (listener != null) {
            listener.onUrlReceived(url);
        }
        boolean res = super.shouldOverrideUrlLoading(view, url);
        if (delegate != null) {
            return delegate.shouldOverrideUrlLoading(view, url);
        }
        return res;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (request != null && listener != null) {
            listener.onUriReceived(request.getUrl());
        }
        // The delegate's boolean decides whether WebView skips loading the URL; the base value is
        // used only without a delegate.
        boolean result = super.shouldOverrideUrlLoading(view, request);
        if (delegate != null) {
            return delegate.shouldOverrideUrlLoading(view, request);
        }
        return result;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (delegate != null) {
            delegate.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // String-based interception reports the URL before the base and delegate run, just like
        // the request-based version.
        if (listener != null) {
            listener.onUrlReceived(url);
        }
        WebResourceResponse result = super.shouldInterceptRequest(view, url);
        if (delegate != null) {
            return delegate.shouldInterceptRequest(view, url);
        }
        return result;
    }

    /**
     * Returns the wrapped client, which is null after release or when none was given.
     */
    public WebViewClient getDelegate() {
        return delegate;
    }
}
