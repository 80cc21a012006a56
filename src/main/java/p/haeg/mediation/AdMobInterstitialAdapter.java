/*
 * Watches an AdMob interstitial for one mediation load, pulling a request id and an ad id out of
 * the ad container through config-driven lookups and caching both. onAdLoaded clears the cached
 * request id, searches for it again and seeds the ad id from the extra data. getRequestId and
 * getAdId then return the cached value when it is non-empty and search again otherwise. release
 * drops both caches and clears the extra data, so any later call searches afresh.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AdMobInterstitialAdapter extends ActivityAdWatcher implements AdLoadResult {

    public final AdMobInterstitialConfig adConfig;
    public final MediatorExtraData adData;

    /**
     * Cached request id from the JSON lookup; null or empty means it has not been found yet.
     */
    public String cachedPayload;
    /**
     * Cached ad id, seeded on load from the extra data or filled by regex extraction in getAdId.
     */
    public String cachedSignal;

    public AdMobInterstitialAdapter(Object container, @Nullable List<String> fallbackPlacementIds, MediatorExtraData adData, AdMobInterstitialConfig adConfig, @Nullable EventBus adLifecycle) {
        super(fallbackPlacementIds, adLifecycle);
        // Held through a weak reference so this watcher does not keep the ad container alive.
        this.setContainerRef(new WeakReference<>(container));
        this.adData = adData;
        this.adConfig = adConfig;
        initDefaults();
    }

    public final void initDefaults() {
    }

    @Override
    public void release() {
        super.release();
        cachedSignal = null;
        cachedPayload = null;
        adData.clearAll();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.ADMOB;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adData.getAdUnitId();
    }

    @Nullable
    @Override
    public String getRequestId() {
        // TextUtils.isEmpty treats null and "" alike, so an empty cached value counts as a miss
        // and triggers a new lookup.
        if (!TextUtils.isEmpty(cachedPayload)) {
            return cachedPayload;
        }
        // Searches the container for a JSON object using the configured keys and the mediation
        // SDK's metadata for interstitials; null means nothing matched.
        JSONObject payloadJson = AdMetadataJsonBuilder.findJson(AdObjectType.ADMOB_INTERSTITIAL_JSON, getContainer(), adConfig.getJsonConfig().getMe(), adConfig.getJsonConfig().getKeys(), adConfig.getJsonConfig().getActualMd(adData.getMediationSdk(), AdFormat.INTERSTITIAL));
        if (payloadJson == null) {
            return null;
        }
        // optString with a null fallback leaves the cache null when the value key is absent, so
        // the next call searches again.
        cachedPayload = payloadJson.optString(adConfig.getJsonConfig().getValue(), null);
        return cachedPayload;
    }

    @Nullable
    @Override
    public String getAdSessionId() {
        return adData.getPlacementId();
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return adData.getMediationSdk();
    }

    @Nullable
    @Override
    public AdDataHolder<?> getAdInfo() {
        return null;
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return null;
    }

    @Override
    public AdSize getAdFormatInfo() {
        return adData.getAdSize(AdFormat.INTERSTITIAL);
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // Clearing first forces getRequestId to search the freshly loaded container instead of
        // returning a value from an earlier ad.
        cachedPayload = null;
        getRequestId();
        // Seeds the ad id cache from the extra data, passing the mediation SDK and AdMob as the
        // two SDKs to compare.
        cachedSignal = adData.getMarkerIfSame(getSdk(), getAdSdk());
    }

    @Nullable
    @Override
    public String getAdId(@Nullable Object baseAd) {
        if (!TextUtils.isEmpty(cachedSignal)) {
            return cachedSignal;
        }

        // Prefers the container and falls back to the passed ad only when the weak container
        // reference has been cleared.
        String rawSignal = adConfig.findMatchingCid(getContainer() != null ? getContainer() : baseAd, getSdk(), AdFormat.INTERSTITIAL);
        if (rawSignal != null) {
            // If extraction finds nothing the cache stays null, and the search repeats on the next
            // call.
            cachedSignal = extractValue(rawSignal);
        }
        return cachedSignal;
    }

    @Nullable
    public final String extractValue(@NonNull String signal) {
        Pattern pattern = Pattern.compile(adConfig.getCurrentCid().getReg());
        int i;
        for (i = 0; i <= 10; i++) {
            if (pattern.matcher(signal).find()) {
                break;
            } else {
                return null;
            }
        }
        // The text of the first match is split on '='; for example a match "cid=abc" yields "abc".
        Matcher matcher = pattern.matcher(signal);
        if (matcher.find()) {
            String selectedCPM = matcher.group(0);
            if(selectedCPM != null) {
                String[] split = selectedCPM.split("=");
                return split[1];
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public void stop() {
        //empty
    }

}
