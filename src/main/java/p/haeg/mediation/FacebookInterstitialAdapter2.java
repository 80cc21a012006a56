/*
 * Wraps a publisher's Facebook interstitial listener so that ad events are seen here first and
 * then forwarded unchanged to the publisher's listener, when one was supplied. The holder hands
 * out extendedListener as its ad object. When the held ad loads, it builds a fresh adapter
 * handler, and later display, click and dismiss events go to that handler before they reach the
 * publisher. Error, impression, activity-destroyed and reward callbacks are only forwarded.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdExtendedListener;

public class FacebookInterstitialAdapter2 extends BaseAdHolder<InterstitialAd> {

    public final AHListener ahListener;
    /**
     * This is the publisher's own listener, taken from the params by a cast. A listener of another
     * type makes the constructor throw ClassCastException, and null turns forwarding off.
     */
    public final InterstitialAdExtendedListener adListener;

    public final InterstitialAdExtendedListener extendedListener = new InterstitialAdExtendedListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
            // When no handler exists yet, the display is only marked on the reporter and passed to
            // the publisher listener.
            eventReporter.markReleased();
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdPrepared(ad);
            }
            if (adListener != null) {
                adListener.onInterstitialDisplayed(ad);
            }
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClosed();
            }
            if (adListener != null) {
                adListener.onInterstitialDismissed(ad);
            }
        }

        @Override
        public void onError(Ad ad, AdError error) {
            if (adListener != null) {
                adListener.onError(ad, error);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Only the ad held by this holder starts a new handler
            if (adReference.get() == ad) {
                reset();
                // The handler's ad info comes from createAdInfo, whose unit id is the
                // interstitial's placement id; the two null arguments are ignored there.
                adNetworkHandler = new FacebookInterstitialAdapter(new AdNetworkParams(eventReporter,
                        createAdInfo(adReference.get(), null, null), adReference.get(), eventBus, ahListener, null, inAppBidding));
                adNetworkHandler.onAdLoaded(adReference.get());
            }
            // The publisher hears about every load, including loads of ads not held by this
            // holder.
            if (adListener != null) {
                adListener.onAdLoaded(ad);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClicked();
            }
            if (adListener != null) {
                adListener.onAdClicked(ad);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (adListener != null) {
                adListener.onLoggingImpression(ad);
            }
        }

        @Override
        public void onInterstitialActivityDestroyed() {
            if (adListener != null) {
                adListener.onInterstitialActivityDestroyed();
            }
        }

        @Override
        public void onRewardedAdCompleted() {
            if (adListener != null) {
                adListener.onRewardedAdCompleted();
            }
        }

        @Override
        public void onRewardedAdServerSucceeded() {
            if (adListener != null) {
                adListener.onRewardedAdServerSucceeded();
            }
        }

        @Override
        public void onRewardedAdServerFailed() {
            if (adListener != null) {
                adListener.onRewardedAdServerFailed();
            }
        }
    };

    public FacebookInterstitialAdapter2(@NonNull MediationParams params) {
        super(params);
        ahListener = params.getPublisherEvents();
        adListener = (InterstitialAdExtendedListener) params.getAdListener();
    }

    /**
     * Returns the wrapping listener rather than the interstitial, and loadAdObject returns this
     * same instance, so both give one listener for the holder's lifetime.
     */
    @Nullable
    @Override
    public Object getAdObject() {
        return extendedListener;
    }
    
    @Nullable
    @Override
    public Object loadAdObject() {
        return getAdObject();
    }

    /**
     * Starting and stopping need no work here, because all activity is driven by the listener
     * callbacks.
     */
    @Override
    public void startInternal() {

    }

    @Override
    public void stopInternal() {

    }

    /**
     * Reads the placement id straight from baseAd, so baseAd must be non-null; the adUnitId and
     * adObject arguments are ignored.
     */
    @NonNull
    @Override
    public MediatorExtraData createAdInfo(InterstitialAd baseAd, String adUnitId, Object adObject) {
        return new MediatorExtraData(AdSdk.FACEBOOK, baseAd, AdFormat.INTERSTITIAL, baseAd.getPlacementId());
    }
}
