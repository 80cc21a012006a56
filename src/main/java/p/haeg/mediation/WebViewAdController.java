/*
 * Finds the WebView inside an ad container, injects a wrapper script and reports what it returns
 * (a location and a list of entries) to an AdClickCallback. After the first script result, entries
 * keep arriving through one of two paths. With a Chrome 85+ user agent, a WebMessage port channel
 * is used. Otherwise window.getEntries() is polled on a growing delay. Three atomic flags gate all
 * async work: enabled, stopped and pending. Every scheduled task goes into futures, so reset can
 * cancel it. bind must run first so container and script are set. Once destroy or a deactivation
 * event shuts the executor down, nothing can be scheduled again.
 */
package p.haeg.mediation;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewAdController {

    /**
     * Runs head checks, entry polls and port requests; it is never recreated after shutdownNow, so
     * the scheduling methods return early from then on.
     */
    public final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);
    public final List<Future<?>> futures = new ArrayList<>();
    public final AdFormat adFormat;
    public final boolean retryEnabled;
    //region fields
    public final AtomicBoolean enabled = new AtomicBoolean(true);
    /**
     * Set to stop in-flight callbacks; evaluateScript also clears it when it skips a run, so one
     * stop absorbs one evaluation.
     */
    public final AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * Set once the first script result arrives, so later evaluateScript calls are skipped until
     * reset or a WebView swap clears it.
     */
    public final AtomicBoolean pending = new AtomicBoolean(false);
    public AdLoadResult container;
    public AdClickCallback loader;
    public String script;
    /**
     * Counts entry polls; every 20 polls move to the next slot in the poll delay table.
     */
    public int pollStep = 0;
    public int delayIndex = 0;
    public WebView webView;
    public ScheduledFuture<?> timeoutFuture;
    public DelegatingHierarchyListener hierarchyListener;
    public WebViewClientWrapper clientHandler;
    public WebMessagePort port1;
    public WebMessagePort port2;
    /**
     * Bounds channel creation retries to 5; closePorts sets it back to zero.
     */
    public int portRetries = 0;

    public WebViewAdController(@NonNull AdClickCallback loader, @NonNull AdFormat adFormat, boolean retryEnabled) {
        this.loader = loader;
        this.adFormat = adFormat;
        this.retryEnabled = retryEnabled;
    }
    //endregion

    //region lifecycle
    public void bind(@NonNull AdLoadResult container) {
        // container must be set before attachHierarchyListener, which dereferences it.
        this.container = container;
        loadScript();
        // Only banners watch the container for WebViews added later; other formats wait for
        // attachView or onWebViewAttached.
        if (AdFormat.BANNER == adFormat) {
            attachHierarchyListener();
            if (enabled.get() && script != null && container.getContainer() != null) {
                WebView webView = WebViewUtils.findWebView(container.getContainer());
                if (webView != null) {
                    notifyAdLoaded(webView);
                    attachWebView(webView);
                }
            }
        }
    }

    public final void loadScript() {
        script = SdkConfigHolder.INSTANCE.getConfigRegistry().getWrapperJs();
    }

    public void refresh() {
        // Releases the WebView with the port-close handshake, then clears counters and futures but
        // keeps the loaded script.
        detachWebView(true);
        reset(false);
    }

    public void resetAndReload() {
        // reset(true) clears the script, so it is fetched again right after; this picks up any
        // changed wrapper.
        reset(true);
        loadScript();
        AdClickCallback loader = this.loader;
        if (loader != null) {
            loader.onReload();
        }
        WebView current = webView;
        if (current != null && enabled.get() && !TextUtils.isEmpty(script)) {
            // The field is cleared first because trySetWebView refuses a WebView equal to the
            // current one.
            webView = null;
            tryLoad(current);
        }
    }

    public void destroy() {
        // The loader is dropped first so background tasks that re-read it see null and stop
        // reporting.
        loader = null;
        enabled.set(false);
        stopped.set(true);
        pending.set(false);
        for (int i = 0; i < futures.size(); i++) {
            if (futures.get(i) != null) {
                futures.get(i).cancel(true);
            }
        }
        if (timeoutFuture != null && !timeoutFuture.isDone()) {
            // timeoutFuture is not tracked in futures, so only this method cancels it; reset does
            // not.
            timeoutFuture.cancel(false);
        }
        futures.clear();
        executor.shutdownNow();
        if (container != null && container.getContainer() != null) {
            if (hierarchyListener != null) {
                hierarchyListener.clearDelegate();
                hierarchyListener = null;
            }
            container.getContainer().setOnHierarchyChangeListener(null);
        }
        detachWebView(true);
        container = null;
    }
    //endregion

    //region webview access
    public WebView getWebView() {
        return webView;
    }
    //endregion

    //region flow
    @SuppressLint("SetJavaScriptEnabled")
    public boolean attachView(@Nullable View view) {
        if (view != null && enabled.get() && !TextUtils.isEmpty(script)) {
            // Searches the view, which may itself be a WebView or contain one, and attaches
            // whatever is found.
            return attachWebView(WebViewUtils.findWebView(view));
        } else {
            return false;
        }
    }

    public void onWebViewAttached(@Nullable WebView webView) {
        // Repeated calls with the same WebView do nothing; a new one clears counters and futures
        // before loading.
        if (isNewView(webView)) {
            reset(false);
            notifyAdLoaded(webView);
            tryLoad(webView);
        }
    }

    /**
     * Attempts to configure and queue the injection of {@code script}.
     *
     * @param webView the WebView to inject the script into
     */
    public boolean tryLoad(@NonNull WebView webView) {
        if (enabled.get() && !TextUtils.isEmpty(script)) {
            return attachWebView(webView);
        } else {
            return false;
        }
    }

    public final void queueScript(@NonNull WebView webView) {
        // Exceptions from evaluation are contained by runSafely; evaluateScript acts on the stored
        // webView field.
        AdUtils.runSafely(() -> {
            evaluateScript();
        });
    }

    public final void evaluateScript() {
        // Either flag skips injection; clearing stopped here lets the next call proceed unless
        // pending is still set.
        if (stopped.get() || pending.get()) {
            stopped.set(false);
            return;
        }
        if (webView != null && enabled.get()) {
            // The wrapper script needs JavaScript and DOM storage, so both are switched on just
            // before evaluation.
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.evaluateJavascript(script, new ValueCallbackWrapper<>(this::onJsResult));
        }
    }

    public boolean updateEntries(@NonNull Set<String> entries) {
        // Returns the loader's answer, or false when the loader or container has already been
        // released.
        if (loader != null && container != null) {
            return loader.onEntriesUpdated(new WeakReference<>(webView), container.shouldMonitor(), entries);
        }
        return false;
    }

    @TargetApi(23)
    private void requestPorts() {
        if (webView != null && enabled.get() && !stopped.get()) {
            WebMessagePort[] messagePorts = webView.createWebMessageChannel();
            // Missing or short port arrays are retried up to 5 times, 100 ms apart; after that the
            // channel is abandoned silently.
            if (messagePorts == null || messagePorts.length < 2) {
                if (portRetries < 5) {
                    portRetries++;
                    AdExecutor.getInstance().scheduleDelayed(new Task(this::scheduleRequestPorts), 100, TimeUnit.MILLISECONDS);
                }
                return;
            }
            // Any previous channel is closed first, which also sets portRetries back to zero for
            // the new pair.
            closePorts();
            port1 = messagePorts[0];
            port2 = messagePorts[1];
            // port2 is handed to the page with the request; the page replies on it and port1
            // receives the replies on the main thread.
            WebMessage webMessage = new WebMessage("ge_request", new WebMessagePort[]{port2});
            webView.postWebMessage(webMessage, Uri.EMPTY);
            port1.setWebMessageCallback(new PortMessageCallback(this), new SafeHandler(TaskThread.MAIN));
        }
    }


    @RequiresApi(api = 23)
    public final void closePorts() {
        try {
            if (port1 != null) {
                // The callback is removed before closing so no message is delivered to a
                // half-closed port.
                port1.setWebMessageCallback(null);
                // Each port is closed in its own try, so a failure on port1 still lets port2 be
                // closed.
                try {
                    port1.close();
                } catch (Exception ignored) {
                }
                port1 = null;
            }
            if (port2 != null) {
                try {
                    port2.close();
                } catch (Exception ignored) {
                }
                port2 = null;
            }
        } catch (Exception e) {
            Logger2.logError(e);
        } finally {
            portRetries = 0;
        }
    }
    //endregion

    //region internal

    public final ViewGroup.OnHierarchyChangeListener hierarchyChangeListener = new ViewGroup.OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            // attachView already stored the found WebView, so the background task below reports
            // that field rather than the raw child.
            if (attachView(child)) {
                AdExecutor.getInstance().execute(new Task(() -> {
                    // The controller may have been disabled between the add event and this task
                    // running.
                    if (!enabled.get()) {
                        return;
                    }
                    container.onAdLoaded(webView);
                    // URLs gathered from the added child go to the loader only when non-empty and
                    // while loader and container still exist.
                    UrlListParser.collectUrlsAsync(child, 10, urls -> {
                        if (loader != null && container != null && !urls.isEmpty()) {
                            loader.onEntriesUpdated(new WeakReference<>(webView), container.shouldMonitor(), urls);
                        }
                    });
                }));
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {

        }
    };

    public final void attachHierarchyListener() {
        if (container.getContainer() == null) {
            return;
        }
        if (hierarchyListener != null) {
            // The old wrapper stops forwarding, so a listener that someone else still holds cannot
            // call back into this controller.
            hierarchyListener.clearDelegate();
        }
        hierarchyListener = DelegatingHierarchyListener.wrap(hierarchyChangeListener);
        container.getContainer().setOnHierarchyChangeListener(null);
        container.getContainer().setOnHierarchyChangeListener(hierarchyListener);
    }

    public final boolean isNewView(@Nullable WebView webView) {
        if (enabled.get() && webView != null) {
            // Compares with equals, so only a different WebView counts as new; null or a disabled
            // controller always gives false.
            return this.webView == null || !this.webView.equals(webView);
        }
        return false;
    }

    public final AdActionListener callback = new AdActionListener() {

        @Override
        public void onUriReceived(@Nullable Uri uri) {
            if (uri != null) {
                loadUrl(uri.toString());
            }
        }

        @Override
        public void onUrlReceived(@Nullable String url) {
            loadUrl(url);
        }

        @Override
        public void onEventReceived(@Nullable SafeCallable onDeactivated) {
            // Permanently stops work like destroy, but keeps loader and container; the executor
            // cannot be restarted afterwards.
            enabled.set(false);
            stopped.set(true);

            for (int i = 0; i < futures.size(); i++) {
                if (futures.get(i) != null) {
                    futures.get(i).cancel(true);
                }
            }
            futures.clear();
            executor.shutdownNow();
            if (container != null && container.getContainer() != null) {
                if (hierarchyListener != null) {
                    hierarchyListener.clearDelegate();
                    hierarchyListener = null;
                }
                container.getContainer().setOnHierarchyChangeListener(null);
            }
            if (webView != null && isSupportedVersion()) {
                releaseWebView();
                if (onDeactivated != null) {
                    // onDeactivated is started right away; it does not wait for the asynchronous
                    // port-close handshake to finish.
                    AdExecutor.getInstance().runInBackground(onDeactivated);
                }
            } else {
                webView = null;
                if (onDeactivated != null) {
                    AdExecutor.getInstance().runInBackground(onDeactivated);
                }
            }
        }

        @Override
        public void onDismissed() {

            // Cleanup runs after 10 ms; the loader is cleared before reset(true), so onStateReset
            // is not called and the script is dropped.
            AdExecutor.getInstance().scheduleDelayed(new Task(() -> {
                if (clientHandler != null) {
                    clientHandler.release();
                    clientHandler = null;
                }

                if (loader != null) {
                    loader.onClosed();
                }
                loader = null;
                container = null;
                reset(true);
            }), 10, TimeUnit.MILLISECONDS);
        }
    };
    //endregion

    public final void loadUrl(String url) {
        AdUtils.runSafely(() -> {
            // Ignored when the URL is null, the controller is disabled or no WebView is attached.
            if (url == null || !enabled.get() || webView == null) {
                return;
            }

            AdClickCallback submitter = loader;

            if (submitter == null) {
                return;
            }

            // The location is reported as null with a false flag, unlike script results, which
            // pass true.
            submitter.onLocationChanged(new WeakReference<>(webView), null, false);

            Set<String> entries = new HashSet<>();
            entries.add(url);
            AdExecutor.getInstance().execute(new Task(() -> {
                // loader is read again because it may have been cleared before this background
                // task runs.
                AdClickCallback current = loader;
                if (current != null && container != null) {
                    current.onEntriesUpdated(new WeakReference<>(webView), container.shouldMonitor(), entries);
                }
            }));
        });
    }

    public final boolean attachWebView(WebView webView) {
        // False for null or for the WebView already held, so no second injection is started on it.
        if (!trySetWebView(webView)) {
            return false;
        }

        if (retryEnabled) {
            // In retry mode injection waits until the page has content; the first wait uses the
            // current retry delay.
            scheduleHeadCheck(webView, 0, nextRetryDelay());
        } else {
            queueScript(webView);
        }

        return true;
    }

    /**
     * Waits until the document has head or body content before queueing the script,
     * retrying with increasing delays.
     */
    public final void scheduleHeadCheck(@NonNull WebView webView, int attempt, int delay) {
        // Attempts run from 0 to 20, so at most 21 checks are made; after that the script is never
        // injected on this WebView.
        if (webView != null && attempt <= 20) {
            if (executor.isShutdown()) {
                return;
            }

            ScheduledFuture<?> future = executor.schedule(() -> {
                AdUtils.runSafely(() -> {
                    if (enabled.get() && webView != null && !stopped.get()) {
                        webView.evaluateJavascript("(document.head && document.head.childNodes.length > 0 || document.body && document.body.childNodes.length > 0)",
                                new ValueCallbackWrapper<>(result -> {
                                    // evaluateJavascript returns the boolean as a string, so only
                                    // "true" counts as ready.
                                    if (result != null && result.equalsIgnoreCase("true")) {
                                        queueScript(webView);
                                    } else {
                                        // Each retry takes the next retry delay; once the table
                                        // runs out, its last value is reused.
                                        scheduleHeadCheck(webView, attempt + 1, nextRetryDelay());
                                    }
                                }));
                    }
                });
            }, delay, TimeUnit.MILLISECONDS);
            futures.add(future);
        }
    }

    public final boolean trySetWebView(@Nullable WebView webView) {

        if (webView == null) {
            return false;
        }

        if (this.webView == null) {
            this.webView = webView;
        } else {
            if (this.webView.equals(webView)) {
                return false;
            }
            // The old view is detached without the port handshake, and pending is cleared so the
            // new view gets a fresh injection.
            detachWebView(false);
            stopped.set(true);
            pending.set(false);
            this.webView = webView;
            // stopped ends false, so evaluateScript runs for the new view instead of skipping
            // once.
            stopped.set(false);
        }

        return true;
    }

    public final void detachWebView(boolean cleanup) {
        AdUtils.runSafely(() -> {
            if (clientHandler != null) {
                if (webView != null) {
                    // The original WebViewClient is restored before the wrapper is released, so
                    // the page keeps a working client.
                    webView.setWebViewClient(clientHandler.getDelegate());
                }
                clientHandler.release();
                clientHandler = null;
            }

            if (webView == null) {
                return;
            }

            // Only Chrome 85+ gets the closePort handshake, matching the versions that opened
            // ports in scheduleRetry.
            if (cleanup && isSupportedVersion()) {
                releaseWebView();
            } else {
                webView = null;
            }
        });
    }

    @TargetApi(23)
    public final void scheduleRequestPorts() {
        if (executor.isShutdown()) {
            return;
        }

        // Runs the port request off the caller's thread and tracks it in futures so reset and
        // destroy cancel it.
        ScheduledFuture<?> future = executor.schedule(() -> AdUtils.runSafely(this::requestPorts), 0, TimeUnit.MILLISECONDS);
        futures.add(future);
    }

    public final void releaseWebView() {

        if (webView == null) {
            return;
        }
        AdUtils.runSafely(() -> {
            WebView released = webView;
            // A detached WebView cannot answer the page call, so its ports are closed immediately.
            if (webView != null && webView.isAttachedToWindow()) {
                AtomicBoolean acknowledged = new AtomicBoolean(false);

                webView.evaluateJavascript("window.closePort();", new ValueCallbackWrapper<>(ack -> {
                    acknowledged.set(true);
                    AdExecutor.getInstance().execute(new Task(() -> {
                        // The identity check keeps a late acknowledgement from clearing a newer
                        // WebView attached in the meantime.
                        if (webView != released) {
                            return;
                        }
                        closePorts();
                        webView = null;
                    }));
                }));

                // If the page never acknowledges within 1 s, the same cleanup runs; the flag stops
                // it from running twice.
                AdExecutor.getInstance().executeDelayed(() -> {
                    if (acknowledged.get()) {
                        return;
                    }
                    if (webView != released) {
                        return;
                    }
                    closePorts();
                    webView = null;
                }, 1_000);
            } else {
                closePorts();
                webView = null;
            }
        });
    }

    public final long nextPollDelay() {
        // Integer division by 20: calls 0 to 19 use pollDelays[0], calls 20 to 39 use
        // pollDelays[1], and all later slots clamp to the last entry.
        int slot = Double.valueOf(Math.floor(pollStep++ / 20L)).intValue();
        return RetryDelays.pollDelays[Math.min(slot, RetryDelays.pollDelays.length - 1)];
    }

    public final int nextRetryDelay() {
        // Index is clamped before incrementing, so with a 3-entry table calls return entries 0, 1,
        // 2, 2, 2 and so on.
        int index = Math.min(delayIndex, RetryDelays.retryDelays.length - 1);
        delayIndex++;
        return RetryDelays.retryDelays[index];
    }

    public final void scheduleRetry() {

        // Nothing is scheduled while remote config is idle or once the WebView is gone.
        if (RemoteConfig.instance.isIdle() || webView == null) {
            return;
        }

        if (isSupportedVersion()) {
            scheduleRequestPorts();
        } else {
            scheduleEntryPoll(0L);
        }

        // The 2-second timeout is scheduled on either path and is not cancelled by a script result
        // or a poll.
        timeoutFuture = AdExecutor.getInstance().scheduleInBackground(new Task(() -> {
            if (loader != null) {
                loader.onTimeout();
            }

        }), 2, TimeUnit.SECONDS);
    }

    public final void scheduleEntryPoll(long delay) {

        if (executor.isShutdown()) {
            return;
        }

        ScheduledFuture<?> future = executor.schedule(() -> {
            AdUtils.runSafely(() -> {
                try {
                    if (webView != null && enabled.get() && !stopped.get()) {
                        // The poll reschedules itself after each answer, empty or not, and stops
                        // only when the WebView is gone, the controller is disabled or stopped, or
                        // the executor is shut down.
                        webView.evaluateJavascript("window.getEntries();", new ValueCallbackWrapper<>(result -> {
                            if (!WebViewUtils.isNullOrEmptyJson(result)) {
                                if (enabled.get()) {
                                    AdExecutor.getInstance().execute(new Task(() -> {
                                        if (loader != null && container != null) {
                                            loader.onEntriesUpdated(new WeakReference<>(webView), container.shouldMonitor(), result);
                                        }
                                    }));
                                }
                            }
                            scheduleEntryPoll(nextPollDelay());
                        }));
                    }
                } catch (Exception ignored) {

                }
            });
        }, delay, TimeUnit.MILLISECONDS);
        futures.add(future);
    }

    public final void onJsResult(@Nullable String result) {
        try {
            // An early return still runs the finally block, so scheduleRetry fires on every script
            // result.
            if (webView == null || !enabled.get() || stopped.get() || loader == null) {
                return;
            }
            // Marks the first result so later evaluateScript calls are skipped.
            pending.set(true);
            // The user agent must be stored before scheduleRetry, which checks it through
            // isSupportedVersion.
            captureUserAgent(webView);
            // The JavaScript literal null arrives as the string "null" and is treated like a
            // missing result.
            if (result != null && !result.equalsIgnoreCase("null")) {
                JSONObject jsonObject = new JSONObject(result);
                // A missing location becomes an empty string, while a null result reports null.
                String googClickUrl = jsonObject.optString("location", "");

                loader.onLocationChanged(new WeakReference<>(webView), googClickUrl, true);

                JSONArray entries = jsonObject.optJSONArray("entries");
                if (entries != null) {
                    // Entries are sent from a background task, and loader and container are
                    // checked again there.
                    AdExecutor.getInstance().execute(new Task(() -> {
                        if (loader != null && container != null) {
                            loader.onEntriesUpdated(new WeakReference<>(webView), container.shouldMonitor(), entries);
                        }
                    }));
                }
            } else {
                loader.onLocationChanged(new WeakReference<>(webView), null, true);
            }
        } catch (JSONException exception) {
            Logger2.logError(exception);
        } finally {
            scheduleRetry();
        }
    }

    public final void captureUserAgent(@Nullable WebView webView) {
        SdkSession session = SdkSession.INSTANCE;
        // Only the first WebView seen fills the session user agent; later ones leave it unchanged.
        if (session.isUserAgentMissing() && webView != null) {
            session.setUserAgent(webView.getSettings().getUserAgentString());
        }
    }

    public final boolean isSupportedVersion() {
        // The version is read from the stored session user agent, not from the current WebView.
        return WebViewUtils.getChromeMajorVersion(SdkSession.INSTANCE.getUserAgent()) >= 85;
    }

    public final void notifyAdLoaded(Object adObject) {
        if (container != null) {
            container.onAdLoaded(adObject);
        }
        if (loader != null) {
            loader.onLoadComplete();
        }
    }

    public final void reset(boolean reloading) {
        // Only a reloading reset clears the script, and the caller must call loadScript again
        // before injecting.
        if (reloading) {
            script = null;
        }
        // Flags are re-enabled even after destroy, but the shut-down executor keeps scheduled work
        // from resuming.
        enabled.set(true);
        stopped.set(false);
        pending.set(false);
        for (int i = 0; i < futures.size(); i++) {
            futures.get(i).cancel(true);
        }
        futures.clear();
        pollStep = 0;
        delayIndex = 0;
        if (loader != null) {
            loader.onStateReset();
        }
    }

}
