/*
 * Reports an interstitial ad's impression and its JSON content through a BannerAd3.
 * onAdJsonReady is the entry point: fillAdFields copies ids, format and SDK values from
 * adDataSource into the shared impression. Then, unless the GAM block list matches, it sends the
 * impression request and possibly a content sample. sendAdData makes a new AdContent carrying the
 * JSON, optionally passes it through impressionHandler, and dispatches it. Both kinds of request
 * wait in pendingQueue when isDucEnabled is true and go to AdRequestManager otherwise.
 */
package p.haeg.mediation;

import android.os.Build;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.features.samplead.SampleAdDataHandler;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class AdJsonReporter<T> extends BannerAd3 {

    public AdTypeProvider adDataSource;
    public AdJsonReporter(AdContent impression, AdTypeProvider adViewHandler, @Nullable AdConfig4 impressionHandler, AdFormat adFormat, @Nullable Object adObject, EventBus eventP, boolean sampleMode, boolean isDucEnabled) {
        super(adFormat, adObject, eventP, sampleMode, isDucEnabled, true);
        this.impression = impression;
        this.adDataSource = adViewHandler;
        this.impressionHandler = impressionHandler;
        // The user is treated as active from the start.
        this.userActive = new AtomicBoolean(true);
    }

    // GAM ads whose id is listed in the remote configuration are not reported
    @Override
    public boolean isBlockedByGam() {
        // The conditions short-circuit in order, so a null source, configuration or impression
        // means the ad is not blocked.
        return adDataSource != null && adDataSource.getSdk() == AdSdk.GAM && RemoteConfig.INSTANCE.getConfiguration() != null && impression != null && RemoteConfig.INSTANCE.getConfiguration().getGamIds().contains(impression.getCustomId());
    }

    public final void setupWebViewClient(final @NonNull WeakReference<WebView> webViewRef) {
        final WebView webView = webViewRef.get();
        // Below API 26 (O), or with a collected web view, nothing is changed and the banner is not
        // hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || webViewRef.get() == null) {
            return;
        }
        // The banner is hidden before the client swap and the first blank load, so the reloads are
        // not visible.
        hideBannerView();
        // The wrapper keeps the previous client as its delegate, so the page's own finish handling
        // still runs for real pages.
        webView.setWebViewClient(new WebViewClientWrapper(webView.getWebViewClient()) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Until the blank page finishes loading, keep reloading it
                if (!"about:blank".equals(url)) {
                    if (this.delegate != null) {
                        this.delegate.onPageFinished(view, url);
                    }
                    loadBlankPage(webViewRef, null);
                } else {
                    restoreBannerVisibility();
                }
            }
        });
        loadBlankPage(webViewRef, null);
    }

    public void onLoadComplete() {
        restoreBannerVisibility();
    }

    @Override
    public void initialize(@NonNull String networkName, @NonNull AdLoadResult adLoadResult, @Nullable AdFormatType adType, AdConfig4 impressionHandler) {
        setAdapter(adLoadResult);
        impression.setAdapterSdk(adLoadResult.getAdSdk());
        this.listener = adType;
        this.impressionHandler = impressionHandler;
        // The subscription is kept in consumer so the user-consumed events it receives reach
        // onUserConsumed.
        consumer = new EventSubscription<>(AdEvent.APP_ON_USER_CONSUMED, this::onUserConsumed);
        RemoteConfig.INSTANCE.getEventDispatcher().subscribe(consumer);
    }

    @Override
    public void pause() {
        // Pausing reloads the impression's config-derived fields; resume does nothing.
        impression.reloadConfig();
    }

    @Override
    public void resume() {

    }

    public final void requestAd(@NonNull T adObject) throws JSONException {
        if (eventDispatcher != null) {
            // ON_PARAMS_READY is published first, so subscribers see the impression before it is
            // sent.
            eventDispatcher.publish(AdEvent.ON_PARAMS_READY, impression);
        }

        InitRequest reportRequest = new InitRequest(impression, ReportResponse.class, (arg1, arg2, arg3) -> {

        });
        // With isDucEnabled the request waits in pendingQueue as built. Otherwise fillAdFields runs
        // once more on the impression before AdRequestManager sends it.
        if (isDucEnabled()) {
            pendingQueue.add(reportRequest);
        } else {
            fillAdFields(adObject);
            AdRequestManager.getInstance().sendRequest(reportRequest);
        }
    }

    public final void fillAdFields(@NonNull T adObject) {
        // Without a source the impression keeps whatever values it already had.
        if (adDataSource == null) return;
        impression.setCustomId(adDataSource.getAdId(adObject));
        impression.setQueryId(adDataSource.getAdSessionId());
        impression.setSize(adDataSource.getAdFormatInfo());
        impression.setAdFormatConfig(adDataSource.getAdType());
        impression.setMediatorSdk(adDataSource.getSdk());
        impression.setBiddingId(adDataSource.getAdMediaId());
        impression.setAdapterSdk(adDataSource.getAdSdk());
        // The tag is always reset to null.
        impression.setTag(null);
    }

    @Override
    public void attachWebView(@Nullable WeakReference<WebView> webViewRef) {
        if (webViewRef == null || webViewRef.get() == null) return;
        AdUtils.runSafely(() -> {
            // Setup is posted to run on the web view's own thread instead of running in the
            // caller's thread.
            webViewRef.get().post(() -> setupWebViewClient(webViewRef));
        });
    }

    @Override
    public void stop() {
        super.stop();
        // With adDataSource gone, later fillAdFields calls return early and isBlockedByGam returns
        // false.
        adDataSource = null;
    }

    @Override
    public void loadContent(@Nullable WeakReference<WebView> webViewRef, @Nullable String data, boolean adPlacement) {
    }

    public final void maybeSendSample(@NonNull T adObject, @Nullable JSONObject adJson) throws JSONException {
        if (adJson == null) {
            return;
        }
        // A sample is sent only when the format's sample rate roll passes and SampleAdDataHandler
        // agrees. It goes through sendAdData as a non-bid sampling report.
        boolean shouldSendSample = impression != null && AdUtils.shouldShowAd(adFormat);
        if (shouldSendSample && SampleAdDataHandler.getInstance().shouldSendSample(impression)) {
            sendAdData(adObject, adJson, null, false, true);
        }
    }

    public void onAdJsonReady(@NonNull T adObject, @Nullable JSONObject adJson) {
        try {
            // Set before any sending, so the impression counts as recorded even if a JSONException
            // stops the rest; that exception is caught here and not passed to callers.
            impressionRecorded.set(true);
            RemoteConfig.INSTANCE.startInit();
            fillAdFields(adObject);
            if (!isBlockedByGam()) {
                requestAd(adObject);
                maybeSendSample(adObject, adJson);
            }
            // In sample mode the JSON is also stored on the impression, even when GAM blocking
            // skipped the reports.
            if (sampleMode.get()) {
                impression.setContent(adJson);
            }
        } catch (JSONException e) {
            Logger2.logException(e);
        }
    }

    public final void processAdData(boolean isBid, boolean isSamplingEnabled, AdContent impression) {
        // Dispatch waits for impressionHandler's result. The processed content is copied onto the
        // given AdContent, and any failure during dispatch is logged, not thrown.
        impressionHandler.onResult(impression, (impression1) -> {
            try {
                impression.setContent(impression1.getContent());
                dispatchAdRequest(isBid, isSamplingEnabled, impression1);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        });
    }


    public void sendAdData(@NonNull T adObject, @NonNull JSONObject adJson, @Nullable BlockMatch backupData, boolean isBid, boolean isSamplingEnabled) throws JSONException {
        if (isBlockedByGam()) return;
        // The JSON is set on the shared impression before the new AdContent is made from it.
        impression.setContent(adJson);
        // A new AdContent is made per report with the same impression id, and bid metadata is set
        // on it rather than on the shared impression.
        AdContent impression = new AdContent(this.impression, this.impression.getImpressionId());
        if (backupData != null) {
            impression.setBidMetadata(backupData);
        }
        if (impressionHandler != null) {
            processAdData(isBid, isSamplingEnabled, impression);
        } else {
            dispatchAdRequest(isBid, isSamplingEnabled, impression);
        }
    }

    private void dispatchAdRequest(boolean isBid, boolean isSamplingEnabled, AdContent impression) throws JSONException {
        ReportRequest2 reportRequest = new ReportRequest2(isBid, isSamplingEnabled, false, impression, ReportResponse.class, (success, statusMessage, statusCode) -> {
            // For sampling reports the content is passed to saveOrUpdateSample whenever the
            // request answers, whatever its success flag.
            if (isSamplingEnabled) {
                SampleAdDataHandler.getInstance().saveOrUpdateSample(impression);
            }
        });
        if (isDucEnabled()) {
            pendingQueue.add(reportRequest);
        } else {
            AdRequestManager.getInstance().sendRequest(reportRequest);
        }
    }
}
