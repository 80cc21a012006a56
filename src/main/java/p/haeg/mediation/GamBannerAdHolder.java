/*
 * Intercepts an AdManagerAdView's AdListener. `stopInternal` captures the listener the app set on
 * the view, `startInternal` swaps in `internalListener`, and `destroy` puts the app's listener
 * back. Callbacks are passed on to the captured listener. A load instead triggers `onAdEvent`,
 * which builds mediator data (unit id, banner size, adapter class) and runs credential, bidding
 * and mediation work on AdExecutor. Only afterwards does it tell the app, on the main thread, that
 * the ad loaded.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

public class GamBannerAdHolder extends BaseAdHolder<AdManagerAdView> {
    /**
     * The app's own listener. It stays null until `stopInternal` runs, and every forward checks
     * it.
     */
    public AdListener adListener = null;

    public GamBannerAdHolder(@NonNull MediationParams params) {
        super(params);
        resetState();
    }

    @Override
    public void stopInternal() {
        // Reading the view's listener here, before `startInternal` replaces it, captures the app's
        // listener rather than this holder's.
        adListener = adReference.get().getAdListener();
    }

    @Override
    public void startInternal() {
        if (adReference != null &&
                adReference.get() != null) {
            adReference.get().setAdListener(internalListener);
        }
    }

    @NonNull
    public MediatorExtraData createAdInfo(AdManagerAdView ad, String methodName, Object ref) {
        // Also stores the unit id in a field, which `onAdEvent` copies back onto the data.
        adUnitId = ad.getAdUnitId();
        return new MediatorExtraData(AdSdk.GAM, ad, AdFormat.BANNER, adUnitId);
    }

    @Nullable
    @Override
    public Object loadAdObject() {
        return internalListener;
    }

    public final AdListener internalListener = new AdListener() {
        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // On the main thread, the handler learns the ad was prepared before the app sees
            // `onAdOpened`.
            AdUtils.postToMainThread(() -> {
                if (adNetworkHandler != null) {
                    adNetworkHandler.onAdPrepared(adReference.get());
                }
                if (adListener != null) {
                    adListener.onAdOpened();
                    GamBannerAdHolder.this.onExpire();
                }
            });
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            AdUtils.postToMainThread(() -> {
                // Resets before the handler is told the ad completed.
                reset();
                if (adNetworkHandler != null) {
                    adNetworkHandler.onAdCompleted();
                }
                if (adListener != null) {
                    adListener.onAdClosed();
                    GamBannerAdHolder.this.onPrepare();
                }
            });
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError error) {
            super.onAdFailedToLoad(error);
            if (adListener != null) {
                adListener.onAdFailedToLoad(error);
            }
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (adListener != null) {
                adListener.onAdClicked();
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // The app's `onAdLoaded` is not forwarded here. It is delivered later from the
            // callback in `onAdEvent`, after the background work.
            reset();
            onAdEvent(null);
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (adListener != null) {
                adListener.onAdImpression();
            }
        }
    };

    @Override
    public void onAdEvent(@Nullable Object event) {
        if (eventReporter != null) {
            eventReporter.onStart();
        }
        // A view that has already been collected skips all analysis, and the app is told it loaded
        // right away.
        if (adReference.get() == null) {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
            return;
        }

        // Uses the mediation adapter class from the response info. Without response info, for
        // example before any response, it uses the GAM SDK name.
        String mediationClass = adReference.get().getResponseInfo() != null ? adReference.get().getResponseInfo().getMediationAdapterClassName() : AdSdk.GAM.getName();
        MediatorExtraData adData = createAdInfo(adReference.get(), (String) null, (Object) null);
        adData.setAdUnitId(adUnitId);

        // The banner size is set only when the view reports one, copying its width and height.
        if (adReference.get().getAdSize() != null) {
            adData.setSize(new AdSize(AdFormat.BANNER, adReference.get().getAdSize().getWidth(), adReference.get().getAdSize().getHeight()));
        }
        final String finalMediationClass = mediationClass;
        AdExecutor.getInstance().runWithCallback(new Task(() -> {
            // Checked again because the view may have been collected before the background task
            // runs.
            if (adReference != null && adReference.get() != null) {
                AdAnalytics.applyMediationCredentials(adReference.get().getResponseInfo(), adData);
                AdAnalytics.applyBiddingWin(adReference.get(), adData, finalMediationClass);
                loadWithRetry(adReference.get(), adData, finalMediationClass);
                // When `reportMissingMediation` returns true, the task stops before reading
                // `currentMediation`'s listener.
                if (reportMissingMediation(currentMediation, AdFormat.BANNER)) {
                    return;
                }
                adNetworkHandler = currentMediation.getAdListener();
                if (adNetworkHandler != null) {
                    adNetworkHandler.onAdLoaded(currentMediation.getAdObject());
                }
            }
        }), callback -> {
            // The app hears `onAdLoaded` on the main thread, and `onClose` runs only when an app
            // listener exists.
            AdUtils.postToMainThread(() -> {
                if (adListener != null) {
                    adListener.onAdLoaded();
                    onClose();
                }
            });
        });
    }

    @Override
    public void destroy() {
        if (adReference != null &&
                adReference.get() != null) {
            // Restores the app's listener on the view before the base class tears down.
            adReference.get().setAdListener(adListener);
        }
        super.destroy();
    }

}
