/*
 * Wraps a Google Mobile Ads AdView so the SDK sees its callbacks before the app does.
 * startInternal puts internalListener on the view, each callback is forwarded to userListener, and
 * destroy restores userListener. userListener is captured by stopInternal. If startInternal ran
 * first, the captured listener would be internalListener itself. On load, onAdEvent builds banner
 * data, then a background AdExecutor task applies mediation credentials and bid data, loads it
 * through loadWithRetry and notifies the matched mediation's listener. The app's onAdLoaded is
 * posted to the main thread afterwards.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class AdMobBannerAd extends BaseAdHolder<AdView> {
    /**
     * The app's own listener; while it is null, every forwarded callback is dropped.
     */
    public AdListener userListener = null;

    public AdMobBannerAd(@NonNull MediationParams params) {
        super(params);
        resetState();
    }

    /**
     * Each override runs the default AdListener body first and then forwards to userListener when
     * one is set.
     */
    public final AdListener internalListener = new AdListener() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (userListener != null) {
                userListener.onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Posting to the main thread keeps the handler call, reset and app callback together,
            // in this order, on one thread.
            AdUtils.postToMainThread(() -> {
                if (adNetworkHandler != null) {
                    adNetworkHandler.onAdClosed();
                }

                reset();
                if (userListener != null) {
                    userListener.onAdClosed();
                    // The holder is prepared again only when an app listener exists.
                    onPrepare();
                }
            });
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            if (userListener != null) {
                userListener.onAdFailedToLoad(loadAdError);
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (userListener != null) {
                userListener.onAdImpression();
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // State is reset before processing the new ad, and the app's onAdLoaded is held back
            // until onAdEvent's background work completes.
            reset();
            AdMobBannerAd.this.onAdEvent(null);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (adNetworkHandler != null) {
                // The handler is told the ad is prepared, with no extra payload.
                adNetworkHandler.onAdPrepared(null);
            }
            if (userListener != null) {
                userListener.onAdOpened();
                // Expiry handling runs only when an app listener is present.
                onExpire();
            }
        }
    };

    @Override
    public void stopInternal() {
        // Reads whatever listener the app set on the view, so callbacks can be forwarded to it and
        // it can be restored later.
        userListener = adReference.get().getAdListener();
    }

    @Override
    public void startInternal() {
        if (adReference != null)
            if (adReference.get() != null)
                adReference.get().setAdListener(internalListener);
    }

    @Override
    public void destroy() {
        if (adReference != null)
            if (adReference.get() != null)
                adReference.get().setAdListener(userListener);
        // The app's listener goes back on the view before the base teardown, so the view keeps
        // notifying the app after this holder is gone.
        super.destroy();
    }

    @NonNull
    @Override
    public MediatorExtraData createAdInfo(AdView adObject, String networkName, Object object) {
        // Also stores the unit id in adUnitId as a side effect, which onAdEvent then copies onto
        // the data.
        adUnitId = ((AdView) adObject).getAdUnitId();
        return new MediatorExtraData(AdSdk.ADMOB, adObject, AdFormat.BANNER, adUnitId);
    }

    @Override
    @Nullable
    public Object loadAdObject() {
        // Banners have no separate load object, so null is returned.
        return null;
    }

    @Override
    public void onAdEvent(@Nullable Object information) {
        if (eventReporter != null) eventReporter.onStart();

        // With the view already collected, the app is still told the ad loaded and all analysis is
        // skipped.
        if (adReference.get() == null) {
            if (userListener != null)
                userListener.onAdLoaded();
            return;
        }

        // Uses the mediation adapter class name from the response when one exists. For example, a
        // view with no ResponseInfo yields AdSdk.ADMOB's name.
        String adapterName = adReference.get().getResponseInfo() != null ?
                adReference.get().getResponseInfo().getMediationAdapterClassName() :
                AdSdk.ADMOB.getName();
        MediatorExtraData adData = createAdInfo(adReference.get(), null, null);
        adData.setAdUnitId(adUnitId);

        // The size is attached only when the view reports an AdSize.
        if (adReference.get().getAdSize() != null) {
            adData.setSize(new AdSize(
                    AdFormat.BANNER,
                    adReference.get().getAdSize().getWidth(),
                    adReference.get().getAdSize().getHeight()));
        }

        String finalAdapterName = adapterName;
        AdExecutor.getInstance().runWithCallback(
                new Task(() -> {
                    if (adReference != null) {
                        // The view may be collected between scheduling and running, so it is
                        // checked again on the background thread.
                        if (adReference.get() == null) return;

                        AdAnalytics.applyMediationCredentials(adReference.get().getResponseInfo(), adData);
                        AdAnalytics.applyBiddingWin(adReference.get(), adData, finalAdapterName);

                        loadWithRetry(adReference.get(), adData, finalAdapterName);
                        // When no mediation matched for BANNER, the task ends here without setting
                        // adNetworkHandler.
                        if (reportMissingMediation(currentMediation, AdFormat.BANNER)) return;
                        AdAdapterListener listener = currentMediation.getAdListener();
                        AdMobBannerAd.this.adNetworkHandler = listener;
                        if (listener != null)
                            listener.onAdLoaded(currentMediation.getAdObject());
                    }
                }),
                it -> AdUtils.postToMainThread(() -> {
                    if (userListener != null) {
                        userListener.onAdLoaded();
                        onClose();
                    }
                })
        );
    }
}
