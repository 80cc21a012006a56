/*
 * Sits between an InMobiInterstitial used as a rewarded ad and the listener previously set on it.
 * startInternal installs this class's listener on the ad, and each InMobi callback forwards to the
 * external listener when one is held. A successful load builds a mediation adapter from the ad,
 * its creative id and buyer name. Display, click and dismiss events then go to that adapter's
 * handler. stopInternal reads the external listener from the ad by reflection, and destroy puts it
 * back on the ad.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.safedk.android.internal.special.SpecialsBridge;

import java.util.Map;

public class InMobiRewardedAdapter extends BaseAdHolder<InMobiInterstitial> {

    /**
     * Created once in the constructor and installed by startInternal. It reads adReference and
     * adNetworkHandler at callback time, not at creation.
     */
    public final InterstitialAdEventListener eventListener;

    /**
     * Stays null until stopInternal sets it. Every callback checks for null, so until then events
     * are handled only here.
     */
    public InterstitialAdEventListener externalListener = null;

    public InMobiRewardedAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        eventListener = new InterstitialAdEventListener() {

            @Override
            public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                reset();
                // The buyer name falls back to the InMobi SDK name when there is no bid info or it
                // has no buyerName key.
                String buyerName = AdSdk.INMOBI.getName();
                if (adMetaInfo.getBidInfo() != null) {
                    buyerName = adMetaInfo.getBidInfo().optString("buyerName", AdSdk.INMOBI.getName());
                }


                MediatorExtraData mediatorExtraData = InMobiRewardedAdapter.this
                        .createAdInfo(adReference.get(), null, null);
                mediatorExtraData.setCreativeId(adMetaInfo.getCreativeID());
                mediatorExtraData.setAdNetworkSdk(AdSdk.INMOBI);

                AdapterBase2 adapter = AdAdapterFactory.INSTANCE.createAdapter(
                        InMobiRewardedAdapter.this.createRequest(
                                adReference.get(),
                                mediatorExtraData, buyerName)
                );

                // When reportMissingMediation returns true, the adapter is dropped. The external
                // listener still hears of the success, but adNetworkHandler keeps its earlier
                // value.
                if (reportMissingMediation(adapter, AdFormat.REWARDED)) {
                    if (externalListener != null)
                        externalListener.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
                    return;
                }

                // From here on, the adapter's listener receives the prepare, click, close and
                // completion calls made by the callbacks below.
                adNetworkHandler = adapter.getAdListener();

                if (adNetworkHandler != null)
                    adNetworkHandler.onAdLoaded(adapter.getAdObject());
                if (externalListener != null)
                    externalListener.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
            }

            @Override
            public void onAdLoadFailed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
                if (externalListener != null)
                    externalListener.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
            }

            @Override
            public void onAdDisplayed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                // Marks the release and lets the handler prepare with the ad before the external
                // listener hears of the display. That listener is reached through SpecialsBridge
                // rather than a direct call.
                eventReporter.markReleased();
                if (adNetworkHandler != null)
                    adNetworkHandler.onAdPrepared(adReference.get());
                if (externalListener != null)
                    SpecialsBridge.inmobiOnInterstitialAdDisplayed(externalListener, inMobiInterstitial, adMetaInfo);
            }

            // Like display failure, rewards, leaving the app and fetch success, this event only
            // reaches the external listener. The handler is not told.
            @Override
            public void onAdWillDisplay(@NonNull InMobiInterstitial inMobiInterstitial) {
                if (externalListener != null)
                    externalListener.onAdWillDisplay(inMobiInterstitial);
            }

            @Override
            public void onAdDisplayFailed(@NonNull InMobiInterstitial inMobiInterstitial) {
                if (externalListener != null)
                    externalListener.onAdDisplayFailed(inMobiInterstitial);
            }

            @Override
            public void onAdDismissed(@NonNull InMobiInterstitial inMobiInterstitial) {
                // A dismissal reaches the handler as a close followed by a completion.
                if (adNetworkHandler != null) {
                    adNetworkHandler.onAdClosed();
                    adNetworkHandler.onAdCompleted();
                }
                if (externalListener != null)
                    externalListener.onAdDismissed(inMobiInterstitial);
            }

            @Override
            public void onAdClicked(@NonNull InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                if (adNetworkHandler != null)
                    adNetworkHandler.onAdClicked();
                if (externalListener != null)
                    externalListener.onAdClicked(inMobiInterstitial, map);
            }

            @Override
            public void onRewardsUnlocked(@NonNull InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                if (externalListener != null)
                    externalListener.onRewardsUnlocked(inMobiInterstitial, map);
            }

            @Override
            public void onUserLeftApplication(@NonNull InMobiInterstitial inMobiInterstitial) {
                if (externalListener != null)
                    externalListener.onUserLeftApplication(inMobiInterstitial);
            }

            @Override
            public void onAdFetchSuccessful(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                if (externalListener != null)
                    externalListener.onAdFetchSuccessful(inMobiInterstitial, adMetaInfo);
            }

            @Override
            public void onAdImpression(@NonNull InMobiInterstitial inMobiInterstitial) {
                // This and the two payload callbacks first run the InterstitialAdEventListener
                // implementation through super, then forward.
                super.onAdImpression(inMobiInterstitial);
                if (externalListener != null)
                    externalListener.onAdImpression(inMobiInterstitial);
            }

            @Override
            public void onRequestPayloadCreated(byte[] bytes) {
                super.onRequestPayloadCreated(bytes);
                if (externalListener != null)
                    externalListener.onRequestPayloadCreated(bytes);
            }

            @Override
            public void onRequestPayloadCreationFailed(@NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
                super.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
                if (externalListener != null)
                    externalListener.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
            }
        };
        resetState();
    }

    @NonNull
    public MediatorExtraData createAdInfo(InMobiInterstitial adObject, String DFPcreativeId, Object data) {
        // Tags the ad object as an InMobi ad in REWARDED format.
        MediatorExtraData mediatorExtraData = new MediatorExtraData(AdSdk.INMOBI, adObject, AdFormat.REWARDED);
        return mediatorExtraData;
    }

    @Override
    public void startInternal() {
        // Does nothing when the reference or the ad it holds is null.
        if (adReference != null && adReference.get() != null)
            adReference.get().setListener(eventListener);
    }

    @Nullable
    @Override
    public Object loadAdObject() {
        // Returns null in every case.
        return null;
    }

    @Override
    public void stopInternal() {
        // Reads the ad's listener field by reflection, with 3 as the last argument. The result
        // replaces externalListener even when it is null.
        externalListener = ReflectionUtils.getFieldValue(AdObjectType.INMOBI_REWARDED_LISTENER, InterstitialAdEventListener.class, adReference.get(), 3);
    }

    @Override
    public void destroy() {
        // Puts the saved listener back on the ad before the base cleanup, then drops this class's
        // reference to it.
        if (adReference != null && adReference.get() != null)
            adReference.get().setListener(externalListener);
        super.destroy();
        externalListener = null;
    }
}
