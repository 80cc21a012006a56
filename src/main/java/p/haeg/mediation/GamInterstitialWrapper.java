/*
 * Wraps a Google Ad Manager interstitial so the SDK sees its load, show, click and dismiss events
 * before the publisher does. The callback returned by loadAdObject receives the loaded ad and
 * passes it to onAdEvent. That method records analytics on a background task, then on the main
 * thread forwards onAdLoaded and swaps the ad's own full-screen callback for the internal one.
 * That internal callback reports to adNetworkHandler, forwards to the publisher's saved callback,
 * and clears the held ad once the ad is dismissed or fails to show. destroy puts the publisher's
 * callback back.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class GamInterstitialWrapper extends BaseAdHolder<AHGamInterstitialAd> {

    /**
     * Set by the first dismiss, whether it comes from the ad or from the blocking event, so later
     * dismisses are ignored; cleared again for each new ad.
     */
    public final AtomicBoolean dismissHandled = new AtomicBoolean(false);
    @Nullable
    public FullScreenContentCallback externalFullScreenCallback;
    @Nullable
    public FullScreenContentCallback fullScreenListener;
    @Nullable
    public AdManagerInterstitialAdLoadCallback adLoadListener;
    public List<EventSubscription<?>> fullScreenLifecycleSubscriptions;
    public AdManagerInterstitialAdLoadCallback externalLoadCallback;

    public GamInterstitialWrapper(@NonNull MediationParams params) {
        super(params);

        // Both listeners must exist before the subscriptions, because onDismissTimeout calls
        // fullScreenListener.
        initAdLoadListener();
        initFullscreenCallback();

        registerFullscreenDurationLifecycleSubscriptions();

        // The publisher's listener must be an AdManagerInterstitialAdLoadCallback, or this cast
        // throws ClassCastException.
        externalLoadCallback = (AdManagerInterstitialAdLoadCallback) params.getAdListener();

        resetState();
    }

    @Override
    public void onAdEvent(@Nullable Object callbackAd) {
        dismissHandled.set(false);

        eventReporter.onStart();

        final AdManagerInterstitialAd ad = (AdManagerInterstitialAd) callbackAd;
        // With no holder there is nothing to analyse, so the ad goes straight to the publisher on
        // the main thread.
        if (adReference.get() == null) {
            AdUtils.postToMainThread(() -> {
                if (externalLoadCallback != null) {
                    externalLoadCallback.onAdLoaded(ad);
                }
            });
            return;
        }
        AdExecutor.getInstance().runWithCallback(new Task(() -> {
            if (adReference == null || adReference.get() == null) {
                return;
            }
            adReference.get().setInterstitialAd(ad);
            // Uses the adapter class name from the response info, or the GAM SDK name when the ad
            // has no response info.
            String mediatorName;
            if (ad.getResponseInfo() != null) {
                mediatorName = ad.getResponseInfo().getMediationAdapterClassName();
            } else {
                mediatorName = AdSdk.GAM.getName();
            }
            MediatorExtraData extraData = createAdInfo(adReference.get(), (String) null, null);
            extraData.setAdUnitId(adUnitId);
            AdAnalytics.applyMediationCredentials(ad.getResponseInfo(), extraData);
            AdAnalytics.applyBiddingWin(ad, extraData, mediatorName);

            loadWithRetry(adReference.get().getGamInterstitialAd(), extraData, mediatorName);
            // If reportMissingMediation returns true, the task stops here and adNetworkHandler is
            // not reassigned.
            if (reportMissingMediation(currentMediation, AdFormat.INTERSTITIAL)) {
                return;
            }
            adNetworkHandler = currentMediation.getAdListener();

            if (adNetworkHandler != null) {
                adNetworkHandler.onAdLoaded(currentMediation.getAdObject());
            }


        }), result -> AdUtils.postToMainThread(() -> {
            if (externalLoadCallback != null) {
                externalLoadCallback.onAdLoaded(ad);
                onClose();
            }

            // This must run after the publisher's onAdLoaded, so that applyLoadedAd captures any
            // full-screen callback the publisher set there.
            applyLoadedAd(ad);
        }));
    }

    private void initFullscreenCallback() {
        fullScreenListener = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {

                // The check and the set are two separate steps, so the guard only works if
                // dismisses arrive one after another.
                if (dismissHandled.get()) return;
                dismissHandled.set(true);

                super.onAdDismissedFullScreenContent();
                if (adNetworkHandler != null) {
                    adNetworkHandler.onAdClosed();
                }

                // The forwarded dismiss and the cleanup run in the block given to awaitEvents for
                // the exceeded-duration event, not immediately.
                eventBus.awaitEvents(new AdEvent[]{AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION}, () -> {

                    AdUtils.postToMainThread(() -> {

                        if (externalFullScreenCallback != null) {
                            externalFullScreenCallback.onAdDismissedFullScreenContent();
                            onPrepare();
                        }

                    });

                    // The callback is detached before the ad is dropped, because
                    // getGamInterstitialAd no longer reaches the ad once setInterstitialAd(null)
                    // has run.
                    if (adReference.get() != null && adReference.get().getGamInterstitialAd() != null) {
                        adReference.get().getGamInterstitialAd().setFullScreenContentCallback(null);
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

                if (externalFullScreenCallback != null) {
                    externalFullScreenCallback.onAdFailedToShowFullScreenContent(adError);
                }
                // A failed show gets the same cleanup as a dismiss, so the held ad cannot be shown
                // again.
                if (adReference.get() != null && adReference.get().getGamInterstitialAd() != null) {
                    adReference.get().getGamInterstitialAd().setFullScreenContentCallback(null);
                }

                if (adReference.get() != null) {
                    adReference.get().setInterstitialAd(null);
                }
                onShow();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();

                eventReporter.markReleased();

                if (adNetworkHandler != null) {
                    adNetworkHandler.onAdPrepared(currentMediation.getAdObject());
                }

                if (externalFullScreenCallback != null) {
                    externalFullScreenCallback.onAdShowedFullScreenContent();
                    onExpire();
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (externalFullScreenCallback != null) {
                    externalFullScreenCallback.onAdImpression();
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();

                if (adNetworkHandler != null)
                    adNetworkHandler.onAdClicked();

                if (externalFullScreenCallback != null) {
                    externalFullScreenCallback.onAdClicked();
                }
            }
        };
    }

    private void initAdLoadListener() {
        // This is the object loadAdObject hands out, so it is the one that receives load results.
        adLoadListener = new AdManagerInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AdManagerInterstitialAd ad) {
                super.onAdLoaded(ad);
                // reset runs before onAdEvent, which then sets up the new ad.
                reset();
                onAdEvent(ad);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                if (externalLoadCallback != null) {
                    externalLoadCallback.onAdFailedToLoad(loadAdError);
                }
            }
        };
    }

    /**
     * Nothing is swapped without a handler, and destroy uses the same handler check before
     * restoring the publisher's callback.
     */
    public final void applyLoadedAd(AdManagerInterstitialAd ad) {
        if (ad != null && adNetworkHandler != null) {
            // Saves the callback the publisher attached to the ad, so that events can still be
            // forwarded to it after startInternal replaces it.
            externalFullScreenCallback = ad.getFullScreenContentCallback();
            startInternal();
        }
    }

    @Override
    public void startInternal() {
        if (adReference.get() != null && adReference.get().getGamInterstitialAd() != null) {
            adReference.get().getGamInterstitialAd().setFullScreenContentCallback(fullScreenListener);
        }

    }

    @Override
    public void stopInternal() {
    }

    public final void registerFullscreenDurationLifecycleSubscriptions() {
        fullScreenLifecycleSubscriptions = new ArrayList<>();

        fullScreenLifecycleSubscriptions.add(new EventSubscription<>(AdEvent.ON_AD_BLOCKING_ON_DISPLAY, this::onDismissTimeout));

        if (eventBus != null) {
            eventBus.subscribeAll(fullScreenLifecycleSubscriptions);
        }
    }

    /**
     * Runs on ON_AD_BLOCKING_ON_DISPLAY and ignores isTimedOut. It goes through the normal dismiss
     * path, so the shared guard stops a second dismiss.
     */
    public final Unit onDismissTimeout(boolean isTimedOut) {
        try {
            AdUtils.runSafely(() -> fullScreenListener.onAdDismissedFullScreenContent());
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return Unit.INSTANCE;
    }

    @NonNull
    public MediatorExtraData createAdInfo(AHGamInterstitialAd interstitialAdData, String mediationName, Object adObject) {
        InterstitialAd loadedAd = interstitialAdData.getGamInterstitialAd();
        if (loadedAd != null) {
            adUnitId = loadedAd.getAdUnitId();
        }
        return new MediatorExtraData(
                AdSdk.GAM,
                loadedAd,
                AdFormat.INTERSTITIAL,
                adUnitId
        );
    }

    @Override
    public void destroy() {

        // Unsubscribing first stops a late blocking event from calling the listener after it is
        // set to null below.
        if (eventBus != null) {
            eventBus.unsubscribeAll(fullScreenLifecycleSubscriptions);
        }

        if (adReference.get() != null && adReference.get().getGamInterstitialAd() != null) {
            if (adNetworkHandler != null) {
                adReference.get().getGamInterstitialAd().setFullScreenContentCallback(externalFullScreenCallback);
            }
        }

        externalFullScreenCallback = null;
        adLoadListener = null;
        fullScreenListener = null;
        // Clearing the guard lets a later ad be dismissed normally.
        dismissHandled.set(false);
        super.destroy();
        externalLoadCallback = null;
    }

    @Override
    @Nullable
    public Object loadAdObject() {
        return adLoadListener;
    }
}
