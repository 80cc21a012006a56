/*
 * Passes a Google Mobile Ads interstitial's load and full-screen events through a verification
 * adapter before they reach the app's own callbacks. loadAdObject hands out
 * interstitialLoadCallback in place of the app's load callback, which the constructor takes from
 * the mediation params. On load it builds the mediation adapter, gives it the ad for verification,
 * tells the app, then saves the ad's existing full-screen callback in fullScreenCallback and lets
 * startInternal put contentCallback in its place. contentCallback relays each full-screen event to
 * that saved callback, and destroy puts the saved callback back on the ad.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdMobInterstitialAdapter2 extends BaseAdHolder<InterstitialAd> {

    /**
     * The ad's own full-screen callback, captured on load; contentCallback relays events to it and
     * destroy restores it, so it is null before any load and after destroy.
     */
    public FullScreenContentCallback fullScreenCallback;
    /**
     * The app's load callback from the params; once destroy nulls it, load results no longer reach
     * the app.
     */
    public InterstitialAdLoadCallback loadCallback;

    public AdMobInterstitialAdapter2(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        // The params listener is cast to the AdMob load callback, so a listener of any other type
        // fails here with a ClassCastException.
        this.loadCallback = (InterstitialAdLoadCallback) mediationParams.getListener();
        resetState();
    }

    /**
     * Handed to the ad request through loadAdObject; each result goes to the superclass first and
     * is then forwarded to loadCallback when one is set.
     */
    public final InterstitialAdLoadCallback interstitialLoadCallback = new InterstitialAdLoadCallback() {

        @Override
        public void onAdLoaded(@NonNull final InterstitialAd ad) {
            super.onAdLoaded(ad);
            AdUtils.runSafely(() -> {
                reset();
                // The network is named by the mediation adapter class in the response info,
                // falling back to the AdMob name when no ad is given.
                String networkName = ad != null ? ad.getResponseInfo().getMediationAdapterClassName() : AdSdk.ADMOB.getName();
                MediatorExtraData extraData = createAdInfo(adReference.get(), null, null);
                // The response credentials and the winning bid are folded into extraData before
                // the adapter request is built from it, so the adapter receives both.
                AdAnalytics.applyMediationCredentials(ad.getResponseInfo(), extraData);
                AdAnalytics.applyBiddingWin(ad, extraData, networkName);
                currentMediation = AdAdapterFactory.INSTANCE.createAdapter(createRequest(adReference.get(), extraData, networkName));
                // When reportMissingMediation returns true, the app is still told the ad loaded,
                // but the method returns before any verification handler or full-screen relay is
                // set up.
                if (reportMissingMediation(currentMediation, AdFormat.INTERSTITIAL)) {
                    if (loadCallback != null) {
                        loadCallback.onAdLoaded(ad);
                    }
                    return;
                }

                adNetworkHandler = currentMediation.getAdListener();

                // Pass the loaded ad on for verification
                if (adNetworkHandler != null) {
                    adNetworkHandler.onAdLoaded(adReference.get());
                } else {
                    // With no listener from the adapter, the ad is reported as not verified, with
                    // no network and the not-supported reason.
                    eventReporter.reportNotVerified(adReference.get(), AdFormat.INTERSTITIAL, AdSdk.NONE, adUnitId, DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED, null, listener);
                }

                if (loadCallback != null) {
                    loadCallback.onAdLoaded(ad);
                    onClose();
                }

                // The ad's current callback is saved before startInternal replaces it, so the
                // app's callback keeps getting events through contentCallback.
                fullScreenCallback = ad.getFullScreenContentCallback();
                startInternal();
            });
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            if (loadCallback != null) {
                loadCallback.onAdFailedToLoad(loadAdError);
            }
        }
    };

    /**
     * Installed on the ad by startInternal; each event goes to the superclass and then to the
     * saved fullScreenCallback when there is one.
     */
    public final FullScreenContentCallback contentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            reset();

            if (fullScreenCallback != null) {
                fullScreenCallback.onAdDismissedFullScreenContent();
                onPrepare();
            }

            if (adReference != null && adReference.get() != null) {
                // Detaching the relay after dismissal or a failed show leaves the ad with no
                // full-screen callback at all.
                adReference.get().setFullScreenContentCallback(null);
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
            }
            if (adReference != null && adReference.get() != null) {
                adReference.get().setFullScreenContentCallback(null);
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdImpression();
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();

            // Report the show
            eventReporter.markReleased();
            // The handler learns the ad is prepared only after the show has been marked, and
            // before the app's own callback hears of the show.
            if (adNetworkHandler != null && adReference.get() != null) {
                adNetworkHandler.onAdPrepared(adReference.get());
            }

            if (fullScreenCallback != null) {
                fullScreenCallback.onAdShowedFullScreenContent();
                onExpire();
            }
        }
    };

    @Nullable
    @Override
    public Object loadAdObject() {
        return interstitialLoadCallback;
    }

    @Override
    public void startInternal() {
        // The relay is installed only when an ad is held and a verification handler exists;
        // otherwise the ad keeps the app's callback untouched.
        if (adReference != null && adReference.get() != null && adNetworkHandler != null) {
            adReference.get().setFullScreenContentCallback(contentCallback);
        }
    }

    @Override
    public void stopInternal() {
        // nothing to do here
    }

    @NonNull
    public MediatorExtraData createAdInfo(InterstitialAd ad, String amazonPricePoint, Object thirdPartyWrapper) {
        // ad must not be null, since its ad unit ID is read directly; the price point and wrapper
        // arguments are ignored.
        return new MediatorExtraData(AdSdk.ADMOB, ad, AdFormat.INTERSTITIAL, ad.getAdUnitId());
    }

    @Override
    public void destroy() {
        if (adReference != null && adReference.get() != null && adNetworkHandler != null) {
            // Puts the app's saved callback back on the ad before the field is cleared, so the ad
            // stops calling contentCallback after destroy.
            adReference.get().setFullScreenContentCallback(fullScreenCallback);
        }
        fullScreenCallback = null;
        super.destroy();
        loadCallback = null;
    }
}
