/*
 * Puts its own AdColony interstitial listener between the AdColony SDK and the app listener taken
 * from the mediation params. loadAdObject returns that wrapping listener rather than an ad. Each
 * callback calls the parent listener implementation, does its own tracking, then forwards to the
 * app listener if one exists. Tracking starts at onOpened, which builds a new
 * AdColonyInterstitialAdapter for the shown ad; clicks and closes reach that adapter only after an
 * open.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.adcolony.interstitial.AdColonyInterstitialWrapper;

public class AdColonyInterstitialAd extends BaseAdHolder<AdColonyInterstitialWrapper> {

    public final AdColonyInterstitialListener adColonyListener;

    public AdColonyInterstitialAd(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        // The cast throws ClassCastException if the params carry another listener type; a null
        // listener is allowed and just means nothing is forwarded.
        adColonyListener = (AdColonyInterstitialListener) mediationParams.getAdListener();
        resetState();
    }

    @Nullable
    @Override
    public Object loadAdObject() {
        return adColonyCallbacks;
    }

    public final AdColonyInterstitialListener adColonyCallbacks = new AdColonyInterstitialListener() {

        @Override
        public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
            // Fill is not tracked here; tracking starts only when the ad opens.
            if (adColonyListener != null) adColonyListener.onRequestFilled(adColonyInterstitial);
        }

        @Override
        public void onRequestNotFilled(AdColonyZone adColonyZone) {
            super.onRequestNotFilled(adColonyZone);
            if (adColonyListener != null) adColonyListener.onRequestNotFilled(adColonyZone);
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            super.onOpened(ad);
            // Every open runs refresh and then replaces adNetworkHandler, so a second show gets a
            // fresh adapter.
            reset();
            // The adapter takes the AdColonyInterstitial from the callback as its ad, while the
            // extra data wraps the wrapper object held in adReference.
            adNetworkHandler = new AdColonyInterstitialAdapter(
                    new AdNetworkParams(eventReporter,
                            createAdInfo(adReference.get(), null, null),
                            ad,
                            eventBus,
                            listener,
                            null,
                            inAppBidding
                    )
            );
            // The adapter is marked prepared at open time rather than at load.
            adNetworkHandler.onAdPrepared(ad);
            if (adColonyListener != null) adColonyListener.onOpened(ad);
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {
            super.onExpiring(ad);
            if (adColonyListener != null) adColonyListener.onExpiring(ad);
        }

        @Override
        public void onLeftApplication(AdColonyInterstitial adColonyInterstitial) {
            super.onLeftApplication(adColonyInterstitial);
            if (adColonyListener != null)
                adColonyListener.onLeftApplication(adColonyInterstitial);
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            super.onClosed(ad);
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClosed();
                // A close also counts as completion; both reach the adapter before the app hears
                // of the close.
                adNetworkHandler.onAdCompleted();
            }
            if (adColonyListener != null) adColonyListener.onClosed(ad);
        }

        @Override
        public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {
            super.onIAPEvent(ad, product_id, engagement_type);
            if (adColonyListener != null)
                adColonyListener.onIAPEvent(ad, product_id, engagement_type);
        }

        @Override
        public void onAudioStarted(AdColonyInterstitial ad) {
            super.onAudioStarted(ad);
            if (adColonyListener != null) adColonyListener.onAudioStarted(ad);
        }

        @Override
        public void onAudioStopped(AdColonyInterstitial ad) {
            super.onAudioStopped(ad);
            if (adColonyListener != null) adColonyListener.onAudioStopped(ad);
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            super.onClicked(ad);
            // A click before any open has no adapter and reaches only the app listener.
            if (adNetworkHandler != null) adNetworkHandler.onAdClicked();
            if (adColonyListener != null) adColonyListener.onClicked(ad);
        }
    };

    @NonNull
    public MediatorExtraData createAdInfo(AdColonyInterstitialWrapper adWrapper, String placement, Object extra) {
        // No placement is set on this wrapper.
        return new MediatorExtraData(
                AdSdk.ADCOLONY,
                adWrapper,
                AdFormat.INTERSTITIAL
        );
    }

    @Override
    public void stopInternal() {
        // no op
    }

    @Override
    public void startInternal() {
        // no op
    }
}
