/*
 * Wraps a GAM rewarded ad so the SDK sits between Google's callbacks and the app's own.
 * adLoadCallback takes the loaded RewardedAd and stores it in the held AHGamRewardedAd. A
 * background task then builds a MediatorExtraData, applies analytics and finds the network
 * handler. Afterwards, on the main thread, the app's onAdLoaded is called, the app's full-screen
 * callback is saved and contentCallback is installed in its place. contentCallback relays each
 * full-screen event to the handler and the app, and it resets the ad after a dismissal or a failed
 * show.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class AdLoader extends BaseAdHolder<AHGamRewardedAd> {
    /**
     * Makes the dismiss work run once even when both Google's dismissal and the blocking event
     * trigger it; onAdEvent and destroy clear it again.
     */
    public final AtomicBoolean dismissHandled = new AtomicBoolean(false);
    /**
     * Exposed through getAdObject; each loaded ad goes through onAdEvent before the app sees it.
     */
    public RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
            super.onAdLoaded(rewardedAd);
            reset();
            onAdEvent(rewardedAd);
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // Load failures go straight to the app's callback without any analytics step.
            if (externalLoadCallback != null) {
                externalLoadCallback.onAdFailedToLoad(loadAdError);
            }
        }
    };

    public GamRewardedConfig adProvider;
    public FullScreenContentCallback externalFullScreenCallback;
    public List<EventSubscription<?>> blockingCallbacks;
    /**
     * Installed on the RewardedAd by startInternal in place of the app's callback, so each
     * full-screen event passes through here before it reaches externalFullScreenCallback.
     */
    public FullScreenContentCallback contentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClicked();
            }
            if (externalFullScreenCallback != null) {
                externalFullScreenCallback.onAdClicked();
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // Later dismissals are dropped until the next load clears the flag.
            if (dismissHandled.get()) {
                return;
            }

            dismissHandled.set(true);
            super.onAdDismissedFullScreenContent();

            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClosed();
            }

            // The app's dismiss callback and the reset both wait inside the callback passed to
            // awaitEvents for ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION.
            eventBus.awaitEvents(new AdEvent[]{
                            AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION
                    }, () -> {
                        // Only the app notification is posted to the main thread; the reset below
                        // runs directly in the awaited callback.
                        AdUtils.postToMainThread(() -> {
                            if (externalFullScreenCallback != null) {
                                externalFullScreenCallback.onAdDismissedFullScreenContent();
                                onPrepare();
                            }
                        });

                        // return to default
                        if (adReference.get() != null && adReference.get().getGamRewardedAd() != null) {
                            // Removing the callback and the stored ad leaves startInternal nothing
                            // to attach to until the next load stores a new ad.
                            adReference.get().getGamRewardedAd().setFullScreenContentCallback(null);
                        }

                        if (adReference.get() != null) {
                            adReference.get().setRewardedAd(null);
                        }
                        return Unit.INSTANCE;
                    }
            );
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            // A failed show gets the same reset as a dismissal, but it does not wait on the event
            // bus.
            super.onAdFailedToShowFullScreenContent(adError);
            if (externalFullScreenCallback != null) {
                externalFullScreenCallback.onAdFailedToShowFullScreenContent(adError);
            }

            // return to default
            if (adReference.get() != null && adReference.get().getGamRewardedAd() != null) {
                adReference.get().getGamRewardedAd().setFullScreenContentCallback(null);
            }
            if (adReference.get() != null) {
                adReference.get().setRewardedAd(null);
            }
            onShow();
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (externalFullScreenCallback != null) {
                externalFullScreenCallback.onAdImpression();
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            eventReporter.markReleased();
            // The reward interceptor is built only when onAdEvent's task has already set a network
            // handler.
            if (adNetworkHandler != null && adReference.get() != null) {
                initRewardInterceptor();
                adNetworkHandler.onAdPrepared(adReference.get().getGamRewardedAd());
            }

            if (externalFullScreenCallback != null) {
                externalFullScreenCallback.onAdShowedFullScreenContent();
                onExpire();
            }
        }

        // Wraps the current RewardedAd weakly together with the handler's SDK and format and the
        // provider config, and stores the interceptor in adLoader; the caller must make sure that
        // adNetworkHandler and the held ad are non-null.
        public final void initRewardInterceptor() {
            adLoader = RewardListenerInterceptor.Companion.create2(new MediationRewardInterceptorParams<>(
                    new WeakReference<>(adReference.get().getGamRewardedAd()),
                    eventBus, scope,
                    adProvider, null));
        }
    };

    /**
     * The app's load callback; it gets onAdLoaded only after the SDK's background processing has
     * finished.
     */
    public RewardedAdLoadCallback externalLoadCallback;

    //region >> ---- Constructor and Init ---------------------------------------------------

    public AdLoader(@NonNull final MediationParams mediationParams) {
        super(mediationParams);
        initAdProvider();
        initBlockingCallbacks();
        // Because of the cast, the params' listener must be a RewardedAdLoadCallback, or
        // construction throws ClassCastException.
        externalLoadCallback = (RewardedAdLoadCallback) mediationParams.getAdListener();
        resetState();
    }

    //endregion

    //region >> ---- BaseAd Overrides ---------------------------------------------------

    @Override
    public void startAd() {
        super.startAd();
        // The provider config is read again on each start instead of being kept from construction.
        initAdProvider();
    }

    @Nullable
    @Override
    public Object getAdObject() {
        // Hands out the load callback instead of an ad; loadAdObject returns the same object.
        return adLoadCallback;
    }

    @Nullable
    @Override
    public Object loadAdObject() {
        return getAdObject();
    }

    @Override
    public void startInternal() {
        // Without a stored ad or a network handler, the app's own callback stays on the ad.
        if (adReference.get() != null && adReference.get().getGamRewardedAd() != null && adNetworkHandler != null) {
            adReference.get().getGamRewardedAd().setFullScreenContentCallback(contentCallback);
        }
    }

    @Override
    public void stopInternal() {
    }

    @NonNull
    public MediatorExtraData createAdInfo(AHGamRewardedAd adObject, String mediationName, Object extra) {
        RewardedAd ad = adObject.getGamRewardedAd();
        // The ad unit id is refreshed from the RewardedAd when one exists, otherwise the previous
        // adUnitId is kept.
        if (ad != null) adUnitId = ad.getAdUnitId();
        // adUnitId is passed in the placement slot, so the context's placement equals the ad unit
        // id.
        return new MediatorExtraData(AdSdk.GAM, ad, AdFormat.REWARDED, adUnitId);
    }

    @Override
    public void destroy() {
        if (adReference.get() != null && adReference.get().getGamRewardedAd() != null && adNetworkHandler != null) {
            // The app's callback goes back onto the ad before the wrappers are set to null, so
            // later full-screen events reach the app directly.
            adReference.get().getGamRewardedAd().setFullScreenContentCallback(externalFullScreenCallback);
        }
        externalFullScreenCallback = null;
        adLoadCallback = null;
        contentCallback = null;
        dismissHandled.set(false);
        super.destroy();

        externalLoadCallback = null;
    }
    //endregion

    //region >> ---- Handling Mediations and errors ---------------------------------------------------


    @Override
    public void onAdEvent(@Nullable final Object result) {
        // Cleared on every load so that the next dismissal is handled again.
        dismissHandled.set(false);
        eventReporter.onStart();

        if (result == null) {
            return;
        }

        RewardedAd ad = (RewardedAd) result;

        // With no wrapper to hold the ad, the app gets onAdLoaded directly, with no analytics step
        // and no callback swap.
        if (adReference.get() == null) {
            AdUtils.postToMainThread(() -> {
                if (externalLoadCallback != null) {
                    externalLoadCallback.onAdLoaded(ad);
                }
            });
            return;
        }

        adReference.get().setRewardedAd(ad);
        adReference.get().setRewardedAd(ad);

        // First adapter that answered without error
        String adChildSdk = null;
        try {
            // Takes the first adapter response with no error and a non-empty class name; for
            // example, responses [A failed, B ok] give B. If none qualifies or the read throws,
            // GAM's SDK name is used.
            for (AdapterResponseInfo adapterInfo : ad.getResponseInfo().getAdapterResponses()) {
                if (adapterInfo.getAdError() == null && !TextUtils.isEmpty(adapterInfo.getAdapterClassName())) {
                    adChildSdk = adapterInfo.getAdapterClassName();
                    break;
                }
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
        final String finalAdChildSdk = adChildSdk == null ? AdSdk.GAM.getName() : adChildSdk;
        // Analytics and the mediation lookup run on AdExecutor, and the app's onAdLoaded is posted
        // only after that task completes.
        AdExecutor.getInstance().runWithCallback(new Task(() -> {
            if (adReference != null && adReference.get() != null) {
                final MediatorExtraData adContext = createAdInfo(adReference.get(), null, null);
                adContext.setAdUnitId(adUnitId);
                AdAnalytics.applyMediationCredentials(ad.getResponseInfo(), adContext);
                AdAnalytics.applyBiddingWin(ad, adContext, finalAdChildSdk);
                this.loadWithRetry(adReference.get().getGamRewardedAd(), adContext, finalAdChildSdk);
                // A true result ends the task before adNetworkHandler is set here, which can leave
                // startInternal unable to install contentCallback.
                if (reportMissingMediation(currentMediation, AdFormat.REWARDED)) {
                    return;
                }
                adNetworkHandler = currentMediation.getAdListener();
                if (adNetworkHandler != null) {
                    adNetworkHandler.onAdLoaded(currentMediation.getAdObject());
                }
            }
        }), taskResult -> AdUtils.postToMainThread(() -> {
            if (externalLoadCallback != null) {
                externalLoadCallback.onAdLoaded(ad);
                onClose();
            }

            // Read after the app's onAdLoaded runs, so a callback the app sets inside that handler
            // is saved before startInternal replaces it.
            externalFullScreenCallback = ad.getFullScreenContentCallback();
            startInternal();
        }));
    }

    //endregion

    //region >> ---- Helpers ---------------------------------------------------

    public final void initAdProvider() {
        adProvider = (GamRewardedConfig) AdConfigManager.getInstance().getAdapter(AdSdk.GAM, AdFormat.REWARDED);
    }

    /**
     * Routes ON_AD_BLOCKING_ON_DISPLAY into the normal dismiss path; if eventBus is still null,
     * the list is built but not subscribed.
     */
    public final void initBlockingCallbacks() {
        // blocking callbacks
        blockingCallbacks = new ArrayList<>();
        blockingCallbacks.add(new EventSubscription<>(AdEvent.ON_AD_BLOCKING_ON_DISPLAY, this::onDismissCallback));
        if (eventBus != null) {
            eventBus.subscribeAll(blockingCallbacks);
        }
    }


    /**
     * Drives contentCallback's dismiss handling by hand; dismissHandled keeps it from running
     * twice when Google also reports the dismissal.
     */
    public final Unit onDismissCallback(boolean b) {
        try {
            AdUtils.runSafely(() -> contentCallback.onAdDismissedFullScreenContent());
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return Unit.INSTANCE;
    }

    //endregion
}
