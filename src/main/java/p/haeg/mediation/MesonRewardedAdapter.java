/*
 * Verifies and tracks rewarded ads reported through a mediation path tagged MESON. verifyAd first
 * runs the base verifyAd and stops early when a reason not to verify exists and a verification
 * listener is set. It then builds ad info from the call's arguments, asks the factory for a
 * network adapter and feeds it the load event. startTrackingWithListener later tells the stored
 * adapter listener that the ad is prepared.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Map;

public class MesonRewardedAdapter extends BaseMediationAdapter<Object> {

    public MesonRewardedAdapter(@NonNull MediationParams params) {
        super(params);
    }

    @Override
    public VerificationStatus verifyAd(@NonNull Object baseAd, @Nullable String adMobAdUnitId, @NonNull AdSdk adSdk, @Nullable String adZone, @Nullable String mediationAdUnitId, @Nullable String directAdUnitId, @Nullable String networkBidId, @Nullable Map<String, Object> xpLocalInfoMap, @Nullable AdVerificationListener adVerificationListener) {
        super.verifyAd(baseAd, adMobAdUnitId, adSdk, adZone, mediationAdUnitId, directAdUnitId, networkBidId, xpLocalInfoMap, adVerificationListener);
        if (shouldSkipVerification(adSdk, baseAd)) return VerificationStatus.DO_NOT_WAIT;

        // The ad unit id comes from the extras map's "ad_unit_id" entry, and it stays empty when
        // the map or the key is missing.
        String adUnitId = "";
        if (xpLocalInfoMap != null && xpLocalInfoMap.containsKey("ad_unit_id")) {
            adUnitId = xpLocalInfoMap.get("ad_unit_id").toString();
        }
        MediatorExtraData adNetworkEvent = createAdInfo(baseAd, adUnitId, adMobAdUnitId);
        adNetworkEvent.setPayload((Object) adMobAdUnitId);
        // Example: with networkBidId null and directAdUnitId "d1", the creative id becomes "d1"; a
        // non-null bid id always wins.
        adNetworkEvent.setCreativeId(networkBidId != null ? networkBidId : directAdUnitId);
        adNetworkEvent.setExtras(xpLocalInfoMap, adFormat);
        adNetworkEvent.setNetworkId(mediationAdUnitId);
        adNetworkEvent.setAdNetworkSdk(adSdk);
        AdAdapterFactory adNetworkManager = AdAdapterFactory.INSTANCE;
        // A null adapter, or one without a listener, makes the method end with DO_NOT_WAIT.
        adapter = adNetworkManager.createAdapter(createAdNetworkParams(baseAd, adNetworkEvent, adVerificationListener));
        if (adapter != null) {
            adListener = adapter.getAdListener();
            if (adListener != null) {
                // The listener is told the ad loaded before its verification status is read, and
                // that status becomes this method's result.
                adListener.onAdLoaded(adapter.getAdObject());
                return adListener.getVerificationStatus();
            }
        }
        return VerificationStatus.DO_NOT_WAIT;
    }

    /**
     * Skips only when a not-verify reason exists and a verification listener is also set; with a
     * reason but no listener, verification goes on.
     */
    public final boolean shouldSkipVerification(@NonNull AdSdk adSdk, @NonNull Object baseAd) {
        DirectMediationAdNotVerifyReason reason = getNotVerifyReason(adSdk);
        if (reason != null) {
            if (verificationListener != null) {
                verificationListener.onAdNotVerified(baseAd, AdFormat.REWARDED, reason, adSdk.getId(), adSdk.getName(), System.currentTimeMillis());
                return true;
            }
        }
        return false;
    }

    @Override
    public void startTrackingWithListener(
            @NonNull Object baseAd,
            @Nullable String adMobAdUnitId,
            @NonNull AdSdk adSdk,
            @Nullable String adZone,
            @Nullable String mediationAdUnitId,
            @Nullable String directAdUnitId,
            @Nullable String networkBidId,
            @Nullable Map<String, Object> xpLocalInfoMap,
            @Nullable AdQualityListener adQualityListener
    ) {
        super.startTrackingWithListener(baseAd, adMobAdUnitId, adSdk, adZone, mediationAdUnitId, directAdUnitId, networkBidId, xpLocalInfoMap, adQualityListener);
        // adListener is assigned by verifyAd in this class; while it is null, tracking does only
        // the base work.
        if (adListener != null) {
            adListener.onAdPrepared(baseAd);
        }
    }

    @NonNull
    public MediatorExtraData createAdInfo(@NonNull Object baseAd, String adUnitId, Object adObject) {
        return new MediatorExtraData(AdSdk.MESON, baseAd, AdFormat.REWARDED, adUnitId);
    }
}
