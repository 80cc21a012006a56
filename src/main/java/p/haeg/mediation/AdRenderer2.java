package p.haeg.mediation;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad session of an ad whose creative is a JSON payload (native, JSON or VAST ads) rather than a
 * web view: it keeps the impression built for the ad, publishes it with the parsed payload, and reports
 * block-list matches for it. The names below are the ones the sessions use for each step.
 */
public class AdRenderer2<T> extends BannerAd3 {

    public AdRenderer2(@NonNull AdContent content, @Nullable AdLoadResult network, @Nullable AdConfig4 adConfig,
                       @NonNull AdFormat adFormat, @Nullable Object adObject, @NonNull EventBus eventBus,
                       boolean hasViewabilityListener, boolean isSample) {
        super(adFormat, adObject, eventBus, hasViewabilityListener, isSample, false);
        impression = content;
        impressionHandler = adConfig;
        if (network != null) setAdapter(network);
    }

    /** Binds the session to the ad's network adapter; keeps the impression given at construction. */
    public void init(@NonNull String taskId, @NonNull AdLoadResult network, @Nullable AdFormatType adType, @Nullable AdConfig4 config) {
        AdContent content = impression;
        initialize(taskId, network, adType, config);
        if (content != null) impression = content;
    }

    public void bind(@NonNull String taskId, @NonNull AdLoadResult network, @Nullable AdFormatType adType, @Nullable AdConfig4 config) {
        init(taskId, network, adType, config);
    }

    public void start(@NonNull String taskId, @NonNull AdLoadResult network, @Nullable AdFormatType adType, @Nullable AdConfig4 config) {
        init(taskId, network, adType, config);
    }

    /** The payload was parsed: it goes into the impression, which is published and sent. */
    public void handleAd(@Nullable Object ad, @Nullable JSONObject json) {
        if (impression == null) return;
        impression.content = json;
        if (adapter != null) applyImpressionFields();
        eventDispatcher.publish(AdEvent.ON_PARAMS_READY, impression);
        try {
            sendImpressionEvent(impression);
        } catch (JSONException exception) {
            Logger2.logException(exception);
        }
    }

    public void onAdDataParsed(@Nullable Object ad, @Nullable JSONObject json) {
        handleAd(ad, json);
    }

    public void onAdContent(@Nullable Object ad, @Nullable JSONObject json) {
        handleAd(ad, json);
    }

    /** Reports a block-list match: a block at once, a report once the user has been active. */
    public void reportMatch(@Nullable Object ad, @Nullable Object verifyObject, @NonNull BlockMatch match, boolean isBlock, boolean isSample) {
        if (impression == null) return;
        AdContent enriched = new AdContent(impression, impression.getImpressionId());
        enriched.setBidMetadata(match);
        try {
            sendAdRequest(isBlock, isSample, enriched);
        } catch (JSONException exception) {
            Logger2.logException(exception);
        }
    }

    public void onAdBlocked(@Nullable WeakReference<WebView> webViewRef) {
        finishLoad(webViewRef, null);
    }

    public void onDelayedBlock() {
        hideBannerView();
    }

    public void onDelayedLoad() {
        restoreBannerVisibility();
    }

    public void onForceClose(long duration) {
        setTimeout(duration);
    }

    public void onDurationExceeded(long duration) {
        setTimeout(duration);
    }

    /** The ad was shown: reports held until the user was active go out now. */
    public void onShown() {
        userActive.set(true);
        flushPendingRequests();
    }

    /** Starts a new impression for the next ad shown in the same place. */
    public void reload() {
        dispose();
        if (impression != null) resume();
    }

    public void reset() {
        reload();
    }

    public void releaseView() {
        adView = null;
    }

    public void release() {
        stop();
    }
}
