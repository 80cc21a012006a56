/*
 * Declares what a WebView ad-blocking engine offers: applying or scanning block matches against a
 * weakly referenced WebView, reporting which reasons were blocked or allowed, loading a URL or ad
 * HTML, stopping, and saying whether it is enabled or running.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdBlockReason;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

public interface AdBlockWebViewCallback {
    /**
     * The WebView is reached only through a WeakReference, and that reference may itself be null
     * here, so implementations must handle an absent or collected view.
     */
    void applyBlocking(@Nullable WeakReference<WebView> webView, @NonNull List<BlockMatch> blockedObjects, boolean hideInsteadOfRemove, boolean scanForAllChanges);
    void reportBlockedAndAllowed(@NonNull WeakReference<WebView> webViewWeakReference, @NonNull Set<AdBlockReason> blocked, @NonNull Set<AdBlockReason> allowed);
    void scanAds(@Nullable WeakReference<WebView> webView, @NonNull List<BlockMatch> blockedObjects, @NonNull Task task);
    void reportBlocked(@NonNull WeakReference<WebView> webView, @NonNull Set<AdBlockReason> matchedReasons);
    void setAdHtml(@Nullable String adId);
    void attachWebView(@Nullable WeakReference<WebView> webView);
    void loadUrl(@Nullable WeakReference<WebView> webView, @NonNull String url);
    void stop();
    boolean isEnabled();
    boolean isRunning();
}
