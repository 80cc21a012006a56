/*
 * Tracks one rewarded ad for inspection. It keeps a weak reference to the ad and an
 * AdViewDataProvider for its data, and answers identity queries from the MediatorExtraData. The ad
 * unit is resolved lazily: resolveAdUnit asks the network config for a matching cid string and
 * pulls a value out of it with the configured regex. That value is cached until the next
 * onAdLoaded or release.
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

public class RewardedAdWrapper extends ActivityAdWatcher {
    public final AdViewDataProvider adData;

    public final MediatorExtraData adWrapper;

    public final BaseNetworkConfig2 config;

    public String cachedValue;

    public RewardedAdWrapper(Object ad, @Nullable List<String> extraBlockedActivityList, MediatorExtraData adWrapper, BaseNetworkConfig2 config, AdFormat adFormat, AdObjectType adObjectType, @Nullable EventBus adEventTracker) {
        super(extraBlockedActivityList, adEventTracker);
        // Held weakly so that this wrapper does not keep the ad object alive.
        setContainerRef(new WeakReference<Object>(ad));
        this.adWrapper = adWrapper;
        this.config = config;
        adData = new AdViewDataProvider(config, adWrapper.getSdk(), adFormat, adObjectType);
    }

    @Override
    public void release() {
        super.release();
        cachedValue = null;
        adWrapper.clearAll();
    }

    @Override
    public void stop() {

    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        // Always reports GAM as the SDK, while getNetwork reports the mediated network from the
        // wrapper.
        return AdSdk.GAM;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return adWrapper.getSdk();
    }

    @Nullable
    @Override
    public AdDataHolder<?> getAdInfo() {
        return adData;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adWrapper.getPlacement();
    }

    @Nullable
    @Override
    public String getAdSessionId() {
        return null;
    }

    @NonNull
    @Override
    public AdSize getAdFormatInfo() {
        return adWrapper.getSize(AdFormat.REWARDED);
    }

    @Nullable
    @Override
    public String getAdMediaId() {
        return adWrapper.getNetworkId();
    }

    @Nullable
    @Override
    public String getRequestId() {
        if (adData != null) {
            return adData.getData();
        }
        return null;
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        if (adData != null && getContainerRef() != null) {
            adData.setRef(getContainerRef());
        }
        // Clearing the cache after a load makes the next resolveAdUnit call work out the value
        // again for the new ad.
        this.cachedValue = null;
    }

    @NonNull
    @Override
    public String getAdId(@Nullable Object ad) {
        // A null or empty cache both count as unset. A null extraction result leaves the cache
        // unset, so it is tried again on every call.
        if (!TextUtils.isEmpty(cachedValue)) {
            return cachedValue;
        }

        String matchingCid = config.findMatchingCid(ad, getAdSdk(), AdFormat.REWARDED);
        if (matchingCid != null) {
            cachedValue = extractValue(matchingCid);
        }

        return cachedValue;
    }

    // Returns the part after "=" of the first match of the configured pattern
    @Nullable
    public final String extractValue(@NonNull String value) {
        Pattern p = Pattern.compile(config.getCurrentCid().getReg());
        Matcher m = p.matcher(value);
        if (m.find()) {
            String firstMatch = m.group(0);
            if (firstMatch != null) {
                // Example: the match "cid=abc123" gives "abc123". When there is more than one "=",
                // only the text between the first and second is returned.
                if (firstMatch.split("=").length > 1) {
                    return firstMatch.split("=")[1];
                }
            }
        }
        return null;
    }
}
