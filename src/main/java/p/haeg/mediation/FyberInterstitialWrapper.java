/*
 * Wraps the caller's FairBid InterstitialListener with internalListener, which loadAdObject hands
 * out. Each callback first notifies adNetworkHandler, when one is set, and then forwards the same
 * arguments to the caller's listener, which may be null. onAvailable builds a new handler from the
 * referenced ad and the placement id and reports the load. onShow marks the event reporter
 * released and reports the ad as prepared. onHide reports the close and calls reset() before
 * passing the event on.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.fyber.interstitial.FyberInterstitialAd;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;

public class FyberInterstitialWrapper extends BaseAdHolder<FyberInterstitialAd> {

    public final InterstitialListener interstitialListener;

    public FyberInterstitialWrapper(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        // The listener from the params is cast here, so any other listener type throws
        // ClassCastException; a null listener is allowed.
        interstitialListener = (InterstitialListener) mediationParams.getAdListener();
        resetState();
    }

    /**
     * Field initializers run before the constructor body, but the callbacks read
     * interstitialListener only when they fire, so they see the value assigned in the constructor.
     */
    public final InterstitialListener internalListener = new InterstitialListener() {
        @Override
        public void onAvailable(@NonNull String placementId) {
            // reset() runs before a new handler is built and assigned for this availability.
            reset();
            // adReference.get() may return null, which gives a null placement; the next line
            // overwrites it with the callback's placement id.
            MediatorExtraData mediatorExtraData = createAdInfo((FyberInterstitialAd) adReference.get(), null,null);
            mediatorExtraData.setPlacementId(placementId);
            // createFyberAd may return null, so the handler calls below are guarded.
            AdAdapterListener nativeNetwork = new InterstitialAdBuilder()
                    .createFyberAd(new AdNetworkParams(eventReporter, mediatorExtraData, adReference, eventBus, listener, null, inAppBidding));

            adNetworkHandler = nativeNetwork;
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdLoaded(adReference.get());
            }
            if (interstitialListener != null) {
                interstitialListener.onAvailable(placementId);
            }
        }

        @Override
        public void onUnavailable(@NonNull String placementId) {
            if (interstitialListener != null) {
                interstitialListener.onUnavailable(placementId);
            }
        }

        @Override
        public void onShow(@NonNull String placementId, @NonNull ImpressionData impressionData) {
            // The reporter is marked released before the handler learns the ad is shown.
            eventReporter.markReleased();
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdPrepared(adReference.get());
            }
            if (interstitialListener != null) {
                interstitialListener.onShow(placementId, impressionData);
            }
        }

        @Override
        public void onClick(@NonNull String placementId) {
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClicked();
            }
            if (interstitialListener != null) {
                interstitialListener.onClick(placementId);
            }
        }

        @Override
        public void onHide(@NonNull String placementId) {
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClosed();
            }
            // reset() runs after the handler's close callback and before the caller hears onHide.
            reset();
            if (interstitialListener != null) {
                interstitialListener.onHide(placementId);
            }
        }

        @Override
        public void onShowFailure(@NonNull String placementId, @NonNull ImpressionData impressionData) {
            if (interstitialListener != null) {
                interstitialListener.onShowFailure(placementId, impressionData);
            }
        }

        @Override
        public void onRequestStart(@NonNull String placementId, @NonNull String requestId) {
            if (interstitialListener != null) {
                interstitialListener.onRequestStart(placementId, requestId);
            }
        }
    };

    @Nullable
    @Override
    public Object loadAdObject() {
        // Returns the forwarding listener, not an ad instance.
        return internalListener;
    }

    @NonNull
    public MediatorExtraData createAdInfo(FyberInterstitialAd ad, String impressionId, Object extraData) {
        // The placement id comes from the ad when it is non-null, and is null otherwise.
        MediatorExtraData mediatorExtraData = new MediatorExtraData(AdSdk.FYBER, ad != null ? ad.getPlacementId() : null, AdFormat.INTERSTITIAL);
        return mediatorExtraData;
    }

    @Override
    public void stopInternal() {

    }

    @Override
    public void startInternal() {

    }
}
