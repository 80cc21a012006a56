/*
 * Sits between an AdMob interstitial and the publisher's callbacks. AdMob load results arrive at
 * loadCallbackInternal, which stores the ad in the holder and builds analytics data on a
 * background executor. Then, on the main thread, it forwards the load to the publisher, saves the
 * publisher's full-screen callback and installs fullScreenCallback in its place.
 * fullScreenCallback reports each event to the network handler and passes it on to the saved
 * publisher callback. A blocking event from the event bus is handled as a dismissal, and destroy
 * hands the publisher's callback back to the ad.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class AdMobInterstitial extends BaseAdHolder<AHAdMobInterstitialAd> {
    /**
     * The publisher's load callback, taken from the params' ad listener in the constructor; both
     * load failures and successful loads are forwarded to it.
     */
    @Nullable
    public InterstitialAdLoadCallback externalLoadCallback;
    /**
     * Kept as a field so destroy unsubscribes the same subscription objects that initBlockingRules
     * registered.
     */
    public List<EventSubscription<?>> blockingRules;
    /**
     * Makes dismissal handling run once per loaded ad. Both a real AdMob dismissal and onAdBlocked
     * reach onAdDismissedFullScreenContent, and whichever arrives first is the one handled. It is
     * cleared on each new load and on destroy.
     */
    public final AtomicBoolean dismissFlag = new AtomicBoolean(false);

    /**
     * The publisher's own full-screen callback, read from the ad after the load is forwarded; each
     * event seen by fullScreenCallback is passed on to it when it is set.
     */
    @Nullable
    public FullScreenContentCallback contentCallback;

    public FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClicked();
            }

            if (contentCallback != null) {
                contentCallback.onAdClicked();
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            if (dismissFlag.get()) {
                return;
            }
            dismissFlag.set(true);
            super.onAdDismissedFullScreenContent();

            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClosed();
            }

            // Forwarding to the publisher, detaching this callback from the ad and dropping the ad
            // from the holder all run inside the block given to awaitEvents for the
            // exceeded-duration event, not directly in this method.
            eventBus.awaitEvents(new AdEvent[]{AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION}, () -> {
                AdUtils.postToMainThread(() -> {
                    if (contentCallback != null) {
                        contentCallback.onAdDismissedFullScreenContent();
                        onShow();
                    }
                });

                if (adReference.get() != null) {
                    InterstitialAd adMobInterstitialAd = adReference.get().getAdMobInterstitialAd();
                    if (adMobInterstitialAd != null) {
                        adMobInterstitialAd.setFullScreenContentCallback(null);
                    }
                }

                if (adReference.get() != null) {
                    adReference.get().setInterstitialAd(null);
                }

                return Unit.INSTANCE;
            });
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);

            if (contentCallback != null) {
                contentCallback.onAdFailedToShowFullScreenContent(adError);
            }

            // Same cleanup as on dismissal, but done at once with no await step; onShow runs after
            // it.
            if (adReference.get() != null) {
                InterstitialAd adMobInterstitialAd = adReference.get().getAdMobInterstitialAd();
                if (adMobInterstitialAd != null) {
                    adMobInterstitialAd.setFullScreenContentCallback(null);
                }
            }

            if (adReference.get() != null) {
                adReference.get().setInterstitialAd(null);
            }
            onShow();
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();

            if (contentCallback != null) {
                contentCallback.onAdImpression();
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            eventReporter.markReleased();

            // Reports the shown ad to the network handler with the mediation's ad object; this is
            // skipped until onAdLoaded's background task has set adNetworkHandler.
            if (adNetworkHandler != null && currentMediation != null) {
                adNetworkHandler.onAdPrepared(currentMediation.getAdObject());
            }

            if (contentCallback != null) {
                contentCallback.onAdShowedFullScreenContent();
                onExpire();
            }
        }
    };

    public InterstitialAdLoadCallback loadCallbackInternal = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);

            // A fresh ad re-arms the dismissal guard so that its own dismissal is handled.
            dismissFlag.set(false);

            // With no holder there is nowhere to store the ad, so the load goes straight to the
            // publisher and no wrapper is installed.
            if (adReference.get() == null) {
                onExpire();
                onAdLoadedInternal(interstitialAd);
                return;
            }

            onExpire();
            adReference.get().setInterstitialAd(interstitialAd);
            // Analytics work runs on the executor; the second lambda runs after it and moves the
            // publisher-facing steps to the main thread.
            AdExecutor.getInstance().runWithCallback(new Task(() -> {
                if (adReference == null || adReference.get() == null) {
                    return;
                }
                String adapterName = interstitialAd != null
                        ? interstitialAd.getResponseInfo().getMediationAdapterClassName()
                        : AdSdk.ADMOB.getName();
                MediatorExtraData adInfo = createAdInfo(adReference.get(), null, null);
                adInfo.setAdUnitId(adUnitId);
                AdAnalytics.applyMediationCredentials(interstitialAd.getResponseInfo(), adInfo);
                AdAnalytics.applyBiddingWin(interstitialAd, adInfo, adapterName);
                loadWithRetry(adReference.get().getAdMobInterstitialAd(), adInfo, adapterName);

                // When reportMissingMediation returns true, the handler is not looked up.
                // adNetworkHandler keeps its previous value, so startInternal may skip installing
                // the wrapper.
                if (reportMissingMediation(currentMediation, AdFormat.INTERSTITIAL)) {
                    return;
                }

                adNetworkHandler = currentMediation.getAdListener();
                if (adNetworkHandler != null) {
                    adNetworkHandler.onAdLoaded(currentMediation.getAdObject());
                }
            }), result -> AdUtils.postToMainThread(() -> {
                // Order matters. The publisher's onAdLoaded runs first, so a callback it sets on
                // the ad is the one captured next, and that capture happens before startInternal
                // replaces it with fullScreenCallback. Reversed, contentCallback would hold the
                // wrapper itself and forward each event back into itself.
                onAdLoadedInternal(interstitialAd);
                // Keep the publisher's callback so events can be forwarded to it
                contentCallback = interstitialAd.getFullScreenContentCallback();
                startInternal();
            }));

        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // Load failures are only forwarded; no analytics or handler reporting happens here.
            if (externalLoadCallback != null) {
                externalLoadCallback.onAdFailedToLoad(loadAdError);
            }
        }
    };

    public AdMobInterstitial(@NonNull MediationParams params) {
        super(params);
        initBlockingRules();
        // Cast to InterstitialAdLoadCallback; a listener of any other type fails here with
        // ClassCastException.
        externalLoadCallback = (InterstitialAdLoadCallback) params.getAdListener();

        resetState();
    }

    public final void initBlockingRules() {
        blockingRules = new ArrayList<>();
        // The Boolean payload is handed to onAdBlocked, which does not use it.
        blockingRules.add(new EventSubscription<Boolean>(AdEvent.ON_AD_BLOCKING_ON_DISPLAY, this::onAdBlocked));
        // Subscribes only if the event bus exists; destroy applies the same check before
        // unsubscribing.
        if (eventBus != null) eventBus.subscribeAll(blockingRules);
    }

    @Nullable
    @Override
    public Object loadAdObject() {
        // Returns the internal load callback as the ad object; after destroy this is null.
        return loadCallbackInternal;
    }

    @Override
    public void startInternal() {
        // The wrapper is installed only when the ad is stored and a network handler exists, so
        // with no handler the publisher's callback stays on the ad.
        if (adReference.get() != null
                && adReference.get().getAdMobInterstitialAd() != null
                && adNetworkHandler != null) {
            adReference.get().getAdMobInterstitialAd().setFullScreenContentCallback(fullScreenCallback);
        }
    }

    @Override
    public void stopInternal() {
    }

    @NonNull
    public MediatorExtraData createAdInfo(AHAdMobInterstitialAd adHolder, String unused, Object unused2) {
        InterstitialAd iAd = adHolder.getAdMobInterstitialAd();
        if (iAd != null) {
            adUnitId = iAd.getAdUnitId();
        }
        return new MediatorExtraData(
                AdSdk.ADMOB,
                iAd,
                AdFormat.INTERSTITIAL, adUnitId
        );
    }


    @Override
    public void destroy() {
        if (eventBus != null)
            eventBus.unsubscribeAll(blockingRules);
        if (adReference.get() != null) {
            // Restores the publisher's callback under the same handler condition that
            // startInternal used when installing the wrapper.
            InterstitialAd iAd = adReference.get().getAdMobInterstitialAd();
            // Hand the publisher's own callback back to the ad
            if (iAd != null && adNetworkHandler != null) {
                iAd.setFullScreenContentCallback(contentCallback);
            }
            adReference.get().releaseResources();
        }

        // After these fields are nulled, loadAdObject returns null; super.destroy runs last.
        fullScreenCallback = null;
        loadCallbackInternal = null;
        contentCallback = null;
        externalLoadCallback = null;
        dismissFlag.set(false);
        super.destroy();
    }


    public final void onAdLoadedInternal(@NonNull InterstitialAd interstitialAd) {
        // Both the forwarding and onClose happen only when the publisher supplied a load callback.
        if (externalLoadCallback != null) {
            externalLoadCallback.onAdLoaded(interstitialAd);
            onClose();
        }
    }

    /**
     * A blocking event is handled as a dismissal by calling the wrapper's own dismissal handler,
     * and dismissFlag stops a later AdMob dismissal from repeating it. Exceptions are logged, not
     * rethrown.
     */
    public final Unit onAdBlocked(boolean isBlocked) {
        try {
            AdUtils.runSafely(() -> fullScreenCallback.onAdDismissedFullScreenContent());
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return Unit.INSTANCE;
    }
}
