/*
 * Banner verification entry point for a Meson mediation. verifyAd first checks whether the ad's
 * network SDK is supported; if so, it builds request data from the call's arguments, creates the
 * network adapter through AdAdapterFactory and passes it the loaded ad. The adapter's listener is
 * kept in adListener, so a later startTrackingWithListener can tell that same listener the ad is
 * prepared. Each path that reaches no listener answers DO_NOT_WAIT.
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

public class MesonBannerAdapter extends BaseMediationAdapter<Object> {
    public MesonBannerAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
    }

    @Override
    public VerificationStatus verifyAd(@NonNull Object creativeObj, @Nullable String adId, @NonNull AdSdk adSdk, @Nullable String adFormat,
                                       @Nullable String publicAdId, @Nullable String version, @Nullable String customData, @Nullable Map<String, Object> loadedParams,
                                       @Nullable AdVerificationListener adVerificationListener) {
        super.verifyAd(creativeObj, adId, adSdk, adFormat, publicAdId, version, customData, loadedParams, adVerificationListener);
        // A supported network yields no reason and a false result here, so the code goes on to
        // build the adapter.
        if (isSdkNotVerified(adSdk, creativeObj)) {
            return VerificationStatus.DO_NOT_WAIT;
        } else {
            // The request first takes the "ad_unit_id" entry of loadedParams, or "" without one;
            // setAdUnitId below then sets the ad unit ID to customData, or to version when
            // customData is null.
            MediatorExtraData adInfo = createRequest(creativeObj, loadedParams != null && loadedParams.containsKey("ad_unit_id") ? loadedParams.get("ad_unit_id").toString() : "", adId);
            adInfo.setPayload((Object) adId);
            adInfo.setAdUnitId(customData != null ? customData : version);
            adInfo.setExtras(loadedParams, this.adFormat);
            adInfo.setNetworkId(publicAdId);
            adInfo.setAdNetworkSdk(adSdk);
            adapter = AdAdapterFactory.INSTANCE.createAdapter(createAdNetworkParams(creativeObj, adInfo, adVerificationListener));
            if (adapter != null) {
                adListener = adapter.getAdListener();
                if (adListener != null) {
                    adListener.onAdLoaded(adapter.getAdObject());
                    // The listener's own status is returned only after it has been given the
                    // loaded ad.
                    return adListener.getVerificationStatus();
                }
            }
            return VerificationStatus.DO_NOT_WAIT;
        }
    }

    public final boolean isSdkNotVerified(AdSdk adSdk, Object ad) {
        DirectMediationAdNotVerifyReason directMediationAdNotVerifyReason = getNotVerifyReason(adSdk);
        if (directMediationAdNotVerifyReason != null) {
            // A reason counts only when a verification listener exists to hear it; with a reason
            // but no listener this returns false and verifyAd goes on to build the adapter.
            if (verificationListener != null) {
                verificationListener.onAdNotVerified(ad, AdFormat.BANNER, directMediationAdNotVerifyReason, adSdk.getId(), adSdk.getName(), System.currentTimeMillis());
                return true;
            }
        }
        return false;
    }

    @Override
    public void startTrackingWithListener(@NonNull Object creativeObj, @Nullable String adId, @NonNull AdSdk adSdk, @Nullable String adFormat,
                         @Nullable String publicAdId, @Nullable String version, @Nullable String customData, @Nullable Map<String, Object> loadedParams,
                         @Nullable AdQualityListener adVerificationListener) {
        super.startTrackingWithListener(creativeObj, adId, adSdk, adFormat, publicAdId, version, customData, loadedParams, adVerificationListener);
        // Without an adListener stored by verifyAd, this call does no more than the superclass
        // logic.
        if (adListener != null) {
            adListener.onAdPrepared(creativeObj);
        }
    }

    @NonNull
    public MediatorExtraData createRequest(@NonNull Object ad, String adUnitId, Object extra) {
        // Only the ad and ad unit ID are used; extra is ignored and the format is fixed to banner.
        return new MediatorExtraData(AdSdk.MESON, ad, AdFormat.BANNER, adUnitId);
    }
}
