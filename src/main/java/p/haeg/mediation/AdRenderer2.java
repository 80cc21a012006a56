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
 * web view: the name the sessions build AdJsonReporter under, which keeps the impression built for the
 * ad, sends it with the parsed payload (and a sample of it), and reports block-list matches for it.
 * The names below are the ones the sessions use for each step.
 */
public class AdRenderer2<T> extends AdJsonReporter<T> {

    public AdRenderer2(@NonNull AdContent content, @Nullable AdTypeProvider network, @Nullable AdConfig4 adConfig,
                       @NonNull AdFormat adFormat, @Nullable Object adObject, @NonNull EventBus eventBus,
                       boolean hasViewabilityListener, boolean isSample) {
        super(content, network, adConfig, adFormat, adObject, eventBus, hasViewabilityListener, isSample);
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

    /** The payload was parsed: the impression is published and sent, and a sample of the payload. */
    public void handleAd(@Nullable Object ad, @Nullable JSONObject json) {
        if (impression == null) return;
        onAdJsonReady((T) ad, json);
    }

    public void onAdDataParsed(@Nullable Object ad, @Nullable JSONObject json) {
        handleAd(ad, json);
    }

    public void onAdContent(@Nullable Object ad, @Nullable JSONObject json) {
        handleAd(ad, json);
    }

    /** Reports a block-list match with the payload it matched in. */
    public void reportMatch(@Nullable Object ad, @Nullable Object verifyObject, @NonNull BlockMatch match, boolean isBlock, boolean isSample) {
        if (impression == null) return;
        try {
            sendAdData((T) ad, (JSONObject) verifyObject, match, isBlock, isSample);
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
