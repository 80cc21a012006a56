/*
 * Collects one ad view's impression data from its WebView and adapter, then reports it, holding
 * some requests back. initialize must run first: it creates the AdContent record, stores the
 * adapter and subscribes to the user-consumed event. loadContent sends the impression once,
 * through applyImpressionFields, notifyParamsReady and sendImpressionEvent. Verification and
 * sample reports run in a fixed order: location, then tag, then HTML if needed, then
 * impressionHandler, then dispatchImpression and sendAdRequest, and finishLoad may then blank the
 * banner's WebView. Requests wait in pendingQueue while isDucEnabled is true, or until
 * setCallback, and stop drops every reference.
 */
package p.haeg.mediation;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.features.samplead.SampleAdDataHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerAd3 implements WebAdController {

    public final long timeoutMillis = 150L;

    /**
     * Set by the first loadContent so sendImpression runs once per lifecycle; only stop resets it,
     * and dispose does not.
     */
    public final AtomicBoolean impressionRecorded = new AtomicBoolean(false);
    public final AtomicBoolean renderedFlag = new AtomicBoolean(false);
    /**
     * Set by setVerificationScripts; while true, attachWebView leaves the page alone. Cleared by
     * dispose and stop.
     */
    public final AtomicBoolean listRequested = new AtomicBoolean(false);
    /**
     * Lets finishLoad act only once until dispose or a new instance resets it; later calls just
     * schedule their callback.
     */
    public final AtomicBoolean loadInProgress = new AtomicBoolean(false);
    /**
     * Each of these two flags marks a running JavaScript query and is read and written only while
     * holding the matching callback list's lock.
     */
    public final AtomicBoolean htmlRequested = new AtomicBoolean(false);
    public final AtomicBoolean tagRequested = new AtomicBoolean(false);

    /**
     * Callbacks waiting for the running getTag query; all of them are scheduled and the list is
     * emptied when the result arrives.
     */
    public SynchronizedList<Task> tagCallbacks = new SynchronizedList<>();
    public SynchronizedList<Task> htmlCallbacks = new SynchronizedList<>();
    /**
     * Reports held back by sendAdRequest and sendImpressionEvent; flushPendingRequests sends them
     * in insertion order.
     */
    public SynchronizedList<AdLoadRequest> pendingQueue = new SynchronizedList<>();
    public EventSubscription<Object> consumer;
    public EventBus eventDispatcher;
    public Object adView;
    public AdContent impression;
    public final AdFormat adFormat;
    public final boolean parallel;
    public final Boolean hideOnImpression;
    /**
     * Replaced rather than updated by loadDucFlag; the constructor calls it, so it is never null
     * after construction.
     */
    public AtomicBoolean ducEnabled;
    /**
     * Becomes true when the APP_ON_USER_CONSUMED event arrives and is never reset, after which
     * isDucEnabled is always false.
     */
    public AtomicBoolean userConsumed = new AtomicBoolean(false);
    /**
     * Becomes true in setCallback; until then sendAdRequest queues every non-impression report.
     */
    public AtomicBoolean userActive;
    public final AtomicBoolean sampleMode;
    public AdLoadResult adapter;
    public AdFormatType listener;
    public AdLifecycleListener callback;
    /**
     * Optional hook: when set, content passes through its onResult before dispatch and before
     * timeout reports.
     */
    public AdConfig4 impressionHandler;

    public BannerAd3(
            @NonNull AdFormat adFormat,
            @Nullable Object adView,
            @NonNull EventBus baseEventDispatcher,
            boolean parallel,
            boolean isSample,
            boolean hideOnImpression
    ) {
        this.adFormat = adFormat;
        this.adView = adView;
        this.eventDispatcher = baseEventDispatcher;
        this.parallel = parallel;
        this.sampleMode = new AtomicBoolean(isSample);
        userActive = new AtomicBoolean(false);
        this.hideOnImpression = hideOnImpression;
        // Called last so ducEnabled is set before any caller can reach isDucEnabled.
        loadDucFlag();
    }

    /**
     * Needs adapter to be non-null whenever impression is, which initialize ensures; adFormat is
     * written as both the format and the parent format.
     */
    public final void applyImpressionFields() {
        if (impression == null) return;
        impression.setSize(adapter.getAdFormatInfo());
        impression.setQueryId(adapter.getAdSessionId());
        impression.setAdFormatConfig(listener);
        impression.setAdFormat(adFormat);
        impression.setParentAdFormat(adFormat);
        impression.setMediatorSdk(adapter.getSdk());
        impression.setBiddingId(adapter.getAdMediaId());
        impression.setAdapterSdk(adapter.getAdSdk());
    }

    public final void notifyParamsReady(@Nullable WeakReference<WebView> webViewRef) {
        // The WebView is checked once before scheduling and again inside the task, because the
        // weak reference can be cleared in between.
        if (webViewRef != null && webViewRef.get() != null && impression != null) {
            AdExecutor.getInstance().execute(new Task(() -> {
                if (webViewRef == null || webViewRef.get() == null || adapter == null)
                    return;
                // Custom id is derived from the live WebView before publishing, so ON_PARAMS_READY
                // subscribers and the impression report both carry it.
                impression.setCustomId(adapter.getAdId(webViewRef.get()));
                try {
                    eventDispatcher.publish(AdEvent.ON_PARAMS_READY, impression);
                    sendImpressionEvent(impression);
                } catch (JSONException exception) {
                    Logger2.logException(exception);
                }
            }));
        }
    }

    /**
     * The GAM check runs after the fields are copied but before notifyParamsReady sets the custom
     * id that the check compares.
     */
    public final void sendImpression(@Nullable WeakReference<WebView> weakRef) {
        RemoteConfig.INSTANCE.startInit();
        applyImpressionFields();
        if (!isBlockedByGam()) notifyParamsReady(weakRef);
    }

    public final void sendSample(@Nullable WeakReference<WebView> weakRef) {
        // Stops when the adapter's onAdContent returns true, when the adapter should not be
        // monitored, or when the format is not shown.
        if (weakRef == null || weakRef.get() == null || impression == null || adapter == null || adapter.onAdContent(impression) || !adapter.shouldMonitor() || !AdUtils.shouldShowAd(adFormat))
            return;
        AdExecutor.getInstance().execute(new Task(() -> {
            if (SampleAdDataHandler.getInstance().shouldSendSample(impression)) {
                // Empty match list with markAsRendered false and useFallback true takes the
                // shouldSend branch of dispatchImpressionRequest, so it skips the HTML fetch and
                // sends this as a sample.
                setVerificationScriptsWithFlags(weakRef, new ArrayList<>(), false, true, null);
            }
        }));
    }

    /**
     * Three outcomes: if the tag is already set or impression is null, the callback is scheduled
     * at once; non-empty adapter markup becomes the tag; otherwise the tag is read through
     * window.getTag().
     */
    public final void fetchTag(@Nullable WeakReference<WebView> webViewRef, @NonNull Task callback) {
        if (impression != null && TextUtils.isEmpty(impression.getTag())) {
            // With no adapter, existingTag is empty and the else branch schedules the callback
            // because adapter is null.
            String existingTag = adapter != null ? adapter.getAdMarkup() : "";
            if (!TextUtils.isEmpty(existingTag)) {
                impression.setTag(existingTag);
                AdExecutor.getInstance().execute(callback);
            } else {
                if (webViewRef == null || webViewRef.get() == null || adapter == null) {
                    AdExecutor.getInstance().execute(callback);
                    return;
                }
                // Callbacks arriving while a tag request is running wait for its result.
                synchronized (tagCallbacks) {
                    if (tagRequested.get()) {
                        tagCallbacks.add(callback);
                        return;
                    }
                    tagRequested.set(true);
                }
                AdUtils.runSafely(() -> webViewRef.get().evaluateJavascript("window.getTag();", new ValueCallbackWrapper<>((String jsonResult) -> {
                    try {
                        if (impression != null && !WebViewUtils.isNullOrEmptyJson(jsonResult)) {
                            final JSONObject jsonObject = new JSONObject(jsonResult);

                            // optString without a default gives "" for a missing key, so an absent
                            // ltag stores an empty load tag; only the literal "null" is skipped.
                            String ltag = jsonObject.optString("ltag");
                            if (!ltag.equalsIgnoreCase("null")) {
                                impression.setLoadTag(ltag);
                            }

                            // Example: {"ltag":"a","tag":"null"} sets load tag "a" and leaves the
                            // tag unchanged.
                            String tag = jsonObject.optString("tag", "");
                            if (!TextUtils.isEmpty(tag) && !tag.equalsIgnoreCase("null")) {
                                impression.setTag(tag);
                            }
                        }
                    } catch (JSONException exception) {
                        Logger2.logException(exception);
                    }

                    // The first caller's callback joins the waiters, and the flag is cleared under
                    // the same lock, so a new query cannot start while the list is being drained.
                    synchronized (tagCallbacks) {
                        tagCallbacks.add(callback);
                        for (int i = 0; i < tagCallbacks.size(); i++) {
                            AdExecutor.getInstance().execute(tagCallbacks.get(i));
                        }
                        tagCallbacks.clear();
                        tagRequested.set(false);
                    }
                })));
            }
        } else {
            AdExecutor.getInstance().execute(callback);
        }
    }

    /**
     * Reads the "duc" boolean from the block list provider; refreshDuc re-reads it through here.
     */
    public void loadDucFlag() {
        ducEnabled = new AtomicBoolean(SdkConfigHolder.INSTANCE.getBlockListProvider().getBoolean("duc"));
    }

    public void refreshDuc() {
        loadDucFlag();
    }

    /**
     * Callers are setCallback, onUserConsumed and stop; the queue is emptied afterwards.
     */
    public void flushPendingRequests() {
        pendingQueue.size();
        for (int i = 0; i < pendingQueue.size(); i++) {
            AdRequestManager.getInstance().sendRequest(pendingQueue.get(i));
        }
        pendingQueue.clear();
    }

    /**
     * Applies only to banners when block-all is off, and only switches INVISIBLE back to VISIBLE,
     * so a container set to GONE stays GONE.
     */
    public void restoreBannerVisibility() {
        if (adFormat != AdFormat.BANNER) return;
        if (RemoteConfig.INSTANCE.isBlockAll()) return;
        AdUtils.runSafely(() -> {
            if (adapter == null) return;
            if (adapter.getContainer() != null && adapter.getContainer().getVisibility() == View.INVISIBLE) {
                adapter.getContainer().setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideBanner(){
        hideBannerView();
    }

    public void setAdFormatType(AdFormatType listener) {
        this.listener = listener;
    }

    /**
     * Must run before any method that dereferences impression or adapter; the subscription made
     * here is removed again in stop.
     */
    public void initialize(@NonNull String adId, @NonNull AdLoadResult adapter, @Nullable AdFormatType listener, AdConfig4 impressionHandler) {
        setAdapter(adapter);
        impression = new AdContent(adId, adapter.getAdSdk());
        impression.setParentAdFormat(adFormat);
        impression.setMediatorSdk(adapter.getSdk());
        this.listener = listener;
        this.impressionHandler = impressionHandler;
        consumer = new EventSubscription<Object>(AdEvent.APP_ON_USER_CONSUMED, this::onUserConsumed);
        RemoteConfig.INSTANCE.getEventDispatcher().subscribe(consumer);
        // In block-all mode the banner is hidden as soon as it is set up.
        if (RemoteConfig.INSTANCE.isBlockAll()) {
            hideBannerView();
        }
    }

    /**
     * Copies tag, load tag, HTML and location from the given content, which impressionHandler may
     * have replaced, onto this instance's impression.
     */
    public final void dispatchImpression(
            @Nullable WeakReference<WebView> webViewRef,
            @NonNull List<BlockMatch> results,
            boolean isImpression,
            boolean shouldSend,
            AdContent impression,
            @Nullable Task onComplete
    ) {
        // On this check, and on an empty result list, onComplete is not scheduled, so the
        // finishLoad step that callers attach does not follow.
        if (isBlockedByGam()) return;
        if (webViewRef == null || webViewRef.get() == null || adapter == null || this.impression == null) {
            AdExecutor.getInstance().execute(onComplete);
            return;
        }
        this.impression.setCustomId(adapter.getAdId(webViewRef.get()));
        this.impression.setTag(impression.getTag());
        this.impression.setLoadTag(impression.getLoadTag());
        this.impression.setHtml(impression.getHtml());
        this.impression.setLocation(impression.getLocation());
        try {
            if (shouldSend) {
                // shouldSend is passed as sendAdRequest's isSample argument, so this branch
                // reports the impression itself as a sample.
                sendAdRequest(isImpression, shouldSend, this.impression);
            } else {
                if (results.isEmpty()) return;
                // The copy keeps the same impression id, so the report stays tied to the
                // impression while only the copy carries the first match as bid metadata.
                AdContent enriched = new AdContent(this.impression, this.impression.getImpressionId());
                enriched.setBidMetadata(results.get(0));
                sendAdRequest(isImpression, shouldSend, enriched);
            }
            AdExecutor.getInstance().execute(onComplete);
        } catch (JSONException exception) {
            Logger2.logException(exception);
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, which is the state restoreBannerVisibility looks for and
     * undoes.
     */
    public void hideBannerView() {
        if (adFormat != AdFormat.BANNER) return;
        if (hideOnImpression) {
            AdUtils.runSafely(() -> {
                if (adapter != null && adapter.getContainer() != null) {
                    adapter.getContainer().setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Queries window.getHtml() only when no HTML is stored and impression, WebView and adapter are
     * all present; otherwise the callback is scheduled at once.
     */
    public final void fetchHtml(@Nullable WeakReference<WebView> webViewRef, @NonNull Task callback) {
        if (impression != null && TextUtils.isEmpty(impression.getHtml()) && webViewRef != null && webViewRef.get() != null && adapter != null) {
            // Callbacks arriving while an HTML request is running wait for its result.
            synchronized (htmlCallbacks) {
                if (htmlRequested.get()) {
                    htmlCallbacks.add(callback);
                    return;
                }
                htmlRequested.set(true);
            }
            AdUtils.runSafely(() -> webViewRef.get().evaluateJavascript("window.getHtml();", new ValueCallbackWrapper<>((String jsonResult) -> {
                try {
                    if (!WebViewUtils.isNullOrEmptyJson(jsonResult)) {
                        // A missing key gives "", which is stored; only the literal "null" is
                        // skipped.
                        String html = new JSONObject(jsonResult).optString("html");
                        if (impression != null && !html.equalsIgnoreCase("null")) {
                            impression.setHtml(html);
                        }
                    }
                } catch (JSONException exception) {
                    Logger2.logException(exception);
                }

                synchronized (htmlCallbacks) {
                    htmlCallbacks.add(callback);
                    for (int i = 0; i < htmlCallbacks.size(); i++) {
                        AdExecutor.getInstance().execute(htmlCallbacks.get(i));
                    }
                    htmlCallbacks.clear();
                    htmlRequested.set(false);
                }
            })));
            return;
        }
        AdExecutor.getInstance().execute(callback);
    }

    @Override
    public void resume() {
        // Swaps in a new AdContent built from the current one, so later setters act on the new
        // instance.
        impression = new AdContent(impression);
    }

    @Override
    public void dispose() {
        renderedFlag.set(false);
        listRequested.set(false);
        loadInProgress.set(false);
    }

    public final void fetchLocation(@Nullable WeakReference<WebView> webViewRef, @NonNull Task callback) {
        // Expects impression to be non-null; a known location skips the query.
        if (webViewRef == null || webViewRef.get() == null || !TextUtils.isEmpty(impression.getLocation())) {
            AdExecutor.getInstance().execute(callback);
        } else {
            AdUtils.runSafely(() -> webViewRef.get().evaluateJavascript("window.location.href", new ValueCallbackWrapper<>((String value) -> {
                if (impression == null) {
                    AdExecutor.getInstance().execute(callback);
                    return;
                }
                // If the script returns an empty value, the WebView's current URL is used instead.
                if (!TextUtils.isEmpty(value)) {
                    impression.setLocation(value);
                } else {
                    impression.setLocation(webViewRef.get().getUrl());
                }
                AdExecutor.getInstance().execute(callback);
            })));
        }
    }

    public void setAdapter(@NonNull AdLoadResult adHandler) {
        this.adapter = adHandler;
    }

    /**
     * True only for a GAM adapter, with configuration and impression present, whose custom id is
     * in the configured GAM id list; impression dispatch then stops.
     */
    public boolean isBlockedByGam() {
        if (adapter != null && adapter.getAdSdk() == AdSdk.GAM && RemoteConfig.INSTANCE.getConfiguration() != null && impression != null) {
            return RemoteConfig.INSTANCE.getConfiguration().getGamIds().contains(impression.getCustomId());
        } else {
            return false;
        }
    }

    @Override
    public void setListener(@NonNull AdLifecycleListener listener) {
        this.callback = listener;
    }

    public void addMetadata(BlockMatch override) {
        if (impression != null) {
            impression.setBidMetadata(override);
        }
    }

    /**
     * A non-empty pageUrl overrides the stored location before the one-time impression report.
     */
    @Override
    public void loadContent(@Nullable WeakReference<WebView> webViewRef, @Nullable String pageUrl, boolean isSample) {
        if (!TextUtils.isEmpty(pageUrl)) {
            impression.setLocation(pageUrl);
        }
        if (!impressionRecorded.get()) {
            impressionRecorded.set(true);
            sendImpression(webViewRef);
        }
        if (!isSample) return;
        // In parallel mode the HTML and tag fetches start together, and only the tag completion
        // triggers sendSample.
        if (parallel) {
            fetchHtml(webViewRef, new Task(() -> {
            }));
            fetchTag(webViewRef, new Task(() -> sendSample(webViewRef)));
        } else {
            sendSample(webViewRef);
            // In sequential mode the sample is tried first; in sample mode the HTML and tag are
            // then fetched on the executor to fill the record.
            if (sampleMode.get()) {
                AdExecutor.getInstance().execute(new Task(() -> {
                    fetchHtml(webViewRef, new Task(() -> {
                    }));
                    fetchTag(webViewRef, new Task(() -> {
                    }));
                }));
            }
        }
    }

    /**
     * Example: duc true and no consumed event gives true and queues; after onUserConsumed it gives
     * false and reports are sent.
     */
    public boolean isDucEnabled() {
        return ducEnabled.get() && !userConsumed.get();
    }

    @Override
    public void setCallback(@NonNull ResultCallback<String> callback) {
        // Keeps a copy of the callback's URLs on the impression and marks the user active; while
        // DUC is active, onUserConsumed does the flush instead.
        if (impression != null) {
            impression.setUrls(callback.copy());
        }
        userActive.set(true);
        if (isDucEnabled()) {
            return;
        }
        flushPendingRequests();
    }

    @Override
    public void loadMarkup(@Nullable WeakReference<WebView> webViewRef, @NonNull String tag) {
        if (impression != null) {
            impression.setTag(tag);
            sendSample(webViewRef);
        }
    }

    @Override
    public void setVerificationScriptsWithFlags(@Nullable WeakReference<WebView> webViewRef, @NonNull List<BlockMatch> mapping, boolean markAsRendered, boolean useFallback, @Nullable Task callback) {
        if (isBlockedByGam()) return;
        if (webViewRef == null || webViewRef.get() == null) {
            AdExecutor.getInstance().execute(callback);
            return;
        }
        // When marked as rendered, the banner is hidden before any lookup starts.
        if (markAsRendered) {
            hideBannerView();
        }
        // Nested so that location is known before the tag is fetched, and both are known before
        // the request is built.
        fetchLocation(webViewRef, new Task(() ->
                fetchTag(webViewRef, new Task(() ->
                        dispatchImpressionRequest(webViewRef, mapping, markAsRendered, useFallback, impression, callback)
                ))
        ));
    }

    /**
     * Runs once until dispose; it notifies the listener of a refresh, stops the adapter for
     * non-banners, and replaces a banner's page with a blank one.
     */
    public final void finishLoad(
            @Nullable WeakReference<WebView> webViewRef,
            @Nullable Task callback
    ) {
        if (loadInProgress.get()) {
            AdExecutor.getInstance().execute(callback);
            return;
        }
        loadInProgress.set(true);

        if (this.callback != null) this.callback.onAdRefresh();
        if (adFormat != AdFormat.BANNER) {
            if (adapter != null) adapter.stop();
            AdExecutor.getInstance().execute(callback);
            return;
        }
        if (webViewRef == null || webViewRef.get() == null) {
            AdExecutor.getInstance().execute(callback);
            return;
        }
        AdUtils.runSafely(() -> {
            // The reference is checked again inside the runSafely block because it may be cleared
            // before the block runs.
            if (webViewRef == null || webViewRef.get() == null) {
                AdExecutor.getInstance().execute(callback);
            } else {
                loadBlankPage(webViewRef, callback);
            }
        });
    }

    /**
     * The shouldSend path skips the HTML fetch; the other path fetches HTML, copies it into
     * content, then dispatches.
     */
    public final void dispatchImpressionRequest(@Nullable WeakReference<WebView> webViewRef, @NonNull List<BlockMatch> results, boolean isImpression, boolean shouldSend, AdContent content, @Nullable Task callback) {
        if (shouldSend) {
            if (impressionHandler != null) {
                impressionHandler.onResult(content, (AdContent updated) ->
                        dispatchImpression(webViewRef, results, isImpression, true, updated, callback)
                );
            } else {
                dispatchImpression(webViewRef, results, isImpression, true, content, callback);
            }
        } else {
            fetchHtml(webViewRef, new Task(() -> {
                if (impression != null) {
                    content.setHtml(impression.getHtml());
                }
                if (impressionHandler != null) {
                    impressionHandler.onResult(content, (AdContent updated) ->
                            dispatchImpression(webViewRef, results, isImpression, false, updated, new Task(() -> {
                                // Only an impression gets finishLoad and restoreBannerVisibility.
                                // From setVerificationScripts the banner is hidden, then blanked,
                                // then made visible again.
                                if (isImpression) {
                                    finishLoad(webViewRef, callback);
                                    restoreBannerVisibility();
                                }
                            }))
                    );
                } else {
                    dispatchImpression(webViewRef, results, isImpression, false, content, new Task(() -> {
                        if (isImpression) {
                            finishLoad(webViewRef, callback);
                            restoreBannerVisibility();
                        }
                    }));
                }
            }));
        }
    }

    /**
     * Sent straight away and never queued, whatever the DUC or user state.
     */
    public final void sendTimeoutEvent(long duration) {
        AdRequestManager.getInstance().sendRequest(new ReportRequest(duration, impression));
    }

    @Override
    public void pause() {
        // Needs a non-null impression, so it must not follow stop.
        impression.reloadConfig();
    }

    /**
     * Logs only in debug mode, and each field falls back to "" when impression or adView is null.
     */
    public void logImpression(AdContent impression) {
        if (RemoteConfig.INSTANCE.isDebug()) {
            Logger2.log("Recorded New Impression - \n" +
                    " Impression UUID: " + (impression != null ? impression.getImpressionId() : "") + "\n" +
                    " AdNetwork: " + (impression != null ? impression.getAdapterSdk() : "") + "\n" +
                    " AdFormat: " + (impression != null ? impression.getAdFormat() : "") + "\n" +
                    " AdUnitId: " + (impression != null ? impression.getAdUnitId() : "") + "\n" +
                    " CreativeId: " + (impression != null ? impression.getCustomId() : "") + "\n" +
                    " AdView Object HashCode: " + (adView != null ? adView.hashCode() : ""));
        }
    }

    @Override
    public void setVerificationScripts(@Nullable WeakReference<WebView> webViewRef, @NonNull List<BlockMatch> results, @NonNull Task callback) {
        // Marks the list as requested so a later attachWebView will not blank the page, then runs
        // as rendered without the fallback.
        listRequested.set(true);
        setVerificationScriptsWithFlags(webViewRef, results, true, false, callback);
    }

    public final void sendAdRequest(boolean isImpression, boolean isSample, AdContent content) throws JSONException {
        // The third argument is true unless this object is an AdRenderer2; on a response, sample
        // content is saved through SampleAdDataHandler.
        ReportRequest2 adRequestBase = new ReportRequest2(
                isImpression,
                isSample,
                !(this instanceof AdRenderer2),
                content,
                ReportResponse.class,
                (param1, param2, param3) -> {
                    if (isSample) {
                        SampleAdDataHandler.getInstance().saveOrUpdateSample(content);
                    }
                }
        );
        // Held back while DUC is active, or until the user callback arrives unless this is an impression.
        if (isDucEnabled()) {
            pendingQueue.add(adRequestBase);
        } else {
            if (!userActive.get() && !isImpression) {
                pendingQueue.add(adRequestBase);
                return;
            }
            AdRequestManager.getInstance().sendRequest(adRequestBase);
        }
    }

    /**
     * Queued only while DUC is active; otherwise it is logged and sent even before the user
     * callback.
     */
    public final void sendImpressionEvent(AdContent impression) throws JSONException {
        InitRequest request = new InitRequest(impression, ReportResponse.class, (param1, param2, param3) -> {
        });
        if (isDucEnabled()) {
            pendingQueue.add(request);
        } else {
            logImpression(impression);
            AdRequestManager.getInstance().sendRequest(request);
        }
    }

    // Replaces the ad content with an empty page that stubs AFMA_updateActiveView.
    public void loadBlankPage(
            WeakReference<WebView> webViewRef,
            Task callback
    ) {
        // Assumes a live WebView; callers check the weak reference before calling.
        webViewRef.get().loadDataWithBaseURL(
                "about:blank",
                "<!doctype HTML><html><head><script>function AFMA_updateActiveView() { return null; }</script></head><body></body></html>",
                "text/html", "UTF-8", null);
        AdExecutor.getInstance().execute(callback);
    }

    @Override
    public void attachWebView(@Nullable WeakReference<WebView> webViewRef) {
        // Blanks the page with no callback unless verification has already been requested.
        if (listRequested.get()) return;
        finishLoad(webViewRef, null);
    }

    @Override
    public void setTimeout(long duration) {
        if (impressionHandler != null) {
            // The handler's result supplies the custom id before the timeout report; any exception
            // from this step is logged.
            impressionHandler.onResult(impression, content -> {
                try {
                    impression.setCustomId(content.customId);
                    sendTimeoutEvent(duration);
                } catch (Exception exception) {
                    Logger2.logException(exception);
                }
            });
        } else {
            sendTimeoutEvent(duration);
        }
    }

    @Override
    public void setUrl(@Nullable String value) {
        if (impression == null) return;
        impression.setVideoUrl(value);
        // Sent straight away, without the DUC or user-active queueing.
        AdRequestManager.getInstance().sendRequest(new UrlRequest(impression));
    }

    /**
     * Returns Unit so it fits the event subscription's function type; without an active user it
     * leaves the queue for setCallback to flush.
     */
    public Unit onUserConsumed(@Nullable Object o) {
        userConsumed.set(true);
        if (userActive.get()) {
            flushPendingRequests();
        }
        return Unit.INSTANCE;
    }

    @Override
    public void stop() {
        // Requests still held under DUC are not sent and are dropped by the clear at the end.
        if (pendingQueue.size() > 0 && !isDucEnabled()) {
            flushPendingRequests();
        }
        adView = null;
        callback = null;
        adapter = null;
        renderedFlag.set(false);
        listRequested.set(false);
        impression = null;
        impressionHandler = null;
        impressionRecorded.set(false);
        // Removes the subscription added in initialize, so onUserConsumed no longer reaches this
        // instance.
        RemoteConfig.INSTANCE.getEventDispatcher().unsubscribe(consumer);
        consumer = null;
        if (eventDispatcher != null) {
            eventDispatcher = null;
        }
        pendingQueue.clear();
    }
}
