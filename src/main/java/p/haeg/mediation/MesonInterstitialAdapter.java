package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Map;

/**
 * The MesonInterstitialAdapter class handles interstitial ads from Meson.
 */
public class MesonInterstitialAdapter extends BaseMediationAdapter<Object> {

    /**
     * Constructor for the MesonInterstitialAdapter class.
     *
     * @param adNetworkParams The parameters for the ad network.
     */
    public MesonInterstitialAdapter(@NonNull MediationParams adNetworkParams) {
        super(adNetworkParams);
    }

    /**
     * Checks whether the ad cannot be verified for the given ad network.
     * If so and a listener is set, it reports it and returns true, else returns false.
     *
     * @param adSdk      The AdSdk object representing the ad network.
     * @param adObject   The ad object to check.
     * @return True if the ad was reported as not verified, false otherwise.
     */
    public final boolean isBlocked(AdSdk adSdk, Object adObject) {
        DirectMediationAdNotVerifyReason loggingResult = getNotVerifyReason(adSdk);
        if (loggingResult != null) {
            if (verificationListener != null) {
                verificationListener.onAdNotVerified(
                        adObject,
                        AdFormat.INTERSTITIAL,
                        loggingResult,
                        adSdk.getId(),
                        adSdk.getName(),
                        System.currentTimeMillis()
                );
                return true;
            }
        }
        return false;
    }

    /**
     * Processes an ad load.
     * If the ad is reported as not verified, returns DO_NOT_WAIT, else creates an adapter for the ad if supported.
     *
     * @param adNetworkObject     The ad object.
     * @param adDescription       The description of the ad.
     * @param adNetwork           The ad network.
     * @param biddingId           The bidding ID.
     * @param lineItemId          The line item ID.
     * @param originAdUnitId      The ID of the original ad unit.
     * @param originAdUnitFormat  The format of the original ad unit.
     * @param impressionData      The impression data.
     * @param adLoadListener      The listener for the ad load.
     * @return The verification status.
     */
    @Override
    public VerificationStatus verifyAd(
            @NonNull Object adNetworkObject,
            @Nullable String adDescription,
            @NonNull AdSdk adNetwork,
            @Nullable String biddingId,
            @Nullable String lineItemId,
            @Nullable String originAdUnitId,
            @Nullable String originAdUnitFormat,
            @Nullable Map<String, Object> impressionData,
            @Nullable AdVerificationListener adLoadListener
    ) {
        super.verifyAd(adNetworkObject, adDescription, adNetwork, biddingId, lineItemId, originAdUnitId, originAdUnitFormat, impressionData, adLoadListener);

        if (isBlocked(adNetwork, adNetworkObject)) {
            return VerificationStatus.DO_NOT_WAIT;
        }

        String originAdUnitId2 = "";

        if (impressionData != null && impressionData.containsKey("ad_unit_id")) {
            originAdUnitId2 = impressionData.get("ad_unit_id").toString();
        }

        MediatorExtraData adUnitInfo = createEvent(adNetworkObject, originAdUnitId2, adDescription);

        adUnitInfo.setPayload(adDescription);
        adUnitInfo.setAdUnitId(originAdUnitFormat != null ? originAdUnitFormat : originAdUnitId);
        adUnitInfo.setExtras(impressionData, adFormat);
        adUnitInfo.setNetworkId(lineItemId);
        adUnitInfo.setAdNetworkSdk(adNetwork);

        adapter = AdAdapterFactory.INSTANCE.createAdapter(createAdNetworkParams(adNetworkObject, adUnitInfo, adLoadListener));

        if (adapter != null) {
            adListener = adapter.getAdListener();
            if (adListener != null) {
                adListener.onAdLoaded(adapter.getAdObject());
                return adListener.getVerificationStatus();
            }
        }
        return VerificationStatus.DO_NOT_WAIT;
    }

    /**
     * Calls the super class implementation and then passes the ad object to the adListener, if any.
     *
     * @param adNetworkObject     The ad object.
     * @param adDescription       The description of the ad.
     * @param adNetwork           The ad network.
     * @param biddingId           The bidding ID.
     * @param lineItemId          The line item ID.
     * @param originAdUnitId      The ID of the original ad unit.
     * @param originAdUnitFormat  The format of the original ad unit.
     * @param impressionData      The impression data.
     * @param adPrepareListener   The ad quality listener.
     */
    @Override
    public void startTrackingWithListener(
            @NonNull Object adNetworkObject,
            @Nullable String adDescription,
            @NonNull AdSdk adNetwork,
            @Nullable String biddingId,
            @Nullable String lineItemId,
            @Nullable String originAdUnitId,
            @Nullable String originAdUnitFormat,
            @Nullable Map<String, Object> impressionData,
            @Nullable AdQualityListener adPrepareListener
    ) {
        super.startTrackingWithListener(adNetworkObject, adDescription, adNetwork, biddingId, lineItemId, originAdUnitId, originAdUnitFormat, impressionData, adPrepareListener);
        if (adListener != null) {
            adListener.onAdPrepared(adNetworkObject);
        }
    }

    /**
     * Creates a MediatorExtraData object.
     *
     * @param adNetworkObject The ad object.
     * @param originAdUnitId  The ID of the original ad unit.
     * @param impressionData  Unused.
     * @return The MediatorExtraData object.
     */
    @NonNull
    public MediatorExtraData createEvent(@NonNull Object adNetworkObject,String originAdUnitId,Object impressionData) {
        return new MediatorExtraData(
                AdSdk.MESON,
                adNetworkObject,
                AdFormat.INTERSTITIAL,
                originAdUnitId
        );
    }
}
