/*
 * Bridges IronSource LevelPlay interstitial callbacks to the publisher's listener and to an ad
 * network handler chosen from the current mediation. IronSource receives `levelPlayListener` as
 * the ad object. When an ad is ready, the timeout timer tracks it, and `handleAdLoaded` later
 * builds the mediator data, loads it and picks `adNetworkHandler`. `pendingShow` records an open
 * that arrived before that handler existed, so `handleAdLoaded` can post `onAdPrepared`
 * afterwards. After `destroy`, the timer and external listener are null, and the null checks in
 * the callbacks skip them.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.ironsource.interstitial.IronsourceInterstitialAd;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class IronSourceInterstitialAdapter2 extends BaseAdHolder<IronsourceInterstitialAd> {

    public LevelPlayInterstitialListener externalListener;
    // Set when the ad was opened before the ad network handler was available
    public final AtomicBoolean pendingShow = new AtomicBoolean(false);
    public WinnerDetector timeoutTimer;

    public IronSourceInterstitialAdapter2(@NonNull MediationParams params) {
        super(params);
        // A null listener passes the cast and leaves `externalListener` null, so every forward to
        // it is skipped. A listener of any other type throws `ClassCastException` here.
        this.externalListener = (LevelPlayInterstitialListener) params.getListener();
        this.resetState();
        // The timeout is 35 seconds, which is 35000 ms. On expiry the timer calls back into
        // `handleAdLoaded`.
        this.timeoutTimer = new WinnerDetector(scope, this::handleAdLoaded, TimeUnit.SECONDS.toMillis(35));
    }

    /**
     * Handed out through `getAdObject`, so every SDK callback for this interstitial lands in this
     * object.
     */
    public final LevelPlayInterstitialListener levelPlayListener = new LevelPlayInterstitialListener() {
        public final void onAdLoaded(com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo adInfo) {
            // Cancels the pending timeout before queuing `handleAdLoaded` with `isError` false on
            // `AdExecutor`, so the load path runs off the callback thread.
            timeoutTimer.cancel();
            pendingShow.set(true);
            AdExecutor.getInstance().execute(new Task(() -> {
                IronSourceInterstitialAdapter2.this.handleAdLoaded(adInfo, false);
                onExpire();
            }));
        }

        @Override
        public void onAdClicked(com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo adInfo) {
            // `adNetworkHandler` stays null until `handleAdLoaded` finds a mediation, so clicks
            // before then reach only the external listener.
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClicked();
            }
            if (externalListener != null) {
                externalListener.onAdClicked(adInfo);
            }
        }

        @Override
        public void onAdClosed(com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo adInfo) {
            if (eventReporter != null) {
                eventReporter.onStop();
            }
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClosed();
            }
            if (externalListener != null) {
                externalListener.onAdClosed(adInfo);
                onPrepare();
            }
        }

        @Override
        public void onAdLoadFailed(IronSourceError ironSourceError) {
            if (externalListener != null) {
                externalListener.onAdLoadFailed(ironSourceError);
            }
        }

        @Override
        public void onAdOpened(com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo adInfo) {
            if (eventReporter != null) {
                eventReporter.markReleased();
            }
            if (timeoutTimer != null) {
                // If the opened ad matches the tracked winner, the handler is notified at once. If
                // there is no handler yet, `pendingShow` defers the notice to `handleAdLoaded`.
                if (timeoutTimer.matchesWinnerNetwork(adInfo)) {
                    if (!notifyLoadedIfReady()) pendingShow.set(true);
                } else {
                    // An opened ad that is not the tracked winner resets state and re-enters this
                    // listener's own `onAdLoaded` path.
                    reset();
                    onAdLoaded(adInfo);
                }
            } else {
                // The timer is null only after `destroy`. In that case the notice is attempted
                // once and not deferred.
                notifyLoadedIfReady();
            }
            if (externalListener != null) {
                externalListener.onAdOpened(adInfo);
                onExpire();
            }
        }

        @Override
        public void onAdReady(com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo adInfo) {
            // Clears any deferred open and resets state before a fresh ad is tracked.
            pendingShow.set(false);
            IronSourceInterstitialAdapter2.this.reset();
            // Without an initialized `ActivityTracker`, the ad is not tracked. It is instead
            // reported as not verified through `reportError`.
            if (ActivityTracker.getInstance().isInitialized()) {
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timeoutTimer.trackAd(adInfo, 100L);
                }
            } else {
                reportError();
            }
            if (externalListener != null) {
                externalListener.onAdReady(adInfo);
                onClose();
            }
        }

        @Override
        public void onAdShowFailed(IronSourceError ironSourceError, com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo adInfo) {
            if (externalListener != null) {
                externalListener.onAdShowFailed(ironSourceError, adInfo);
            }
            onShow();
        }

        @Override
        public void onAdShowSucceeded(com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo adInfo) {
            if (externalListener != null) {
                externalListener.onAdShowSucceeded(adInfo);
            }
        }

        // Returns false when no handler exists yet, and `onAdOpened` uses that result to set
        // `pendingShow`.
        public final boolean notifyLoadedIfReady(){
            if (IronSourceInterstitialAdapter2.this.adNetworkHandler != null) {
                IronSourceInterstitialAdapter2.this.adNetworkHandler.onAdPrepared(adReference.get());
                return true;
            }
            return false;
        }
    };

    public final void reportError() {
        // Does nothing without an event reporter. The report uses `AdSdk.NONE` because the serving
        // network is not resolved on this path.
        if (eventReporter == null) return;

        eventReporter.reportNotVerified(
                adReference.get(),
                AdFormat.INTERSTITIAL,
                AdSdk.NONE,
                adUnitId,
                DirectMediationAdNotVerifyReason.ADAPTER_VERSION_MISMATCH,
                null,
                listener
        );
    }

    @Override
    public Object getAdObject() {
        // Returns the listener rather than an ad, so `loadAdObject` hands IronSource this callback
        // object.
        return this.levelPlayListener;
    }

    @NonNull
    @Override
    public Object loadAdObject() {
        return getAdObject();
    }

    /**
     * Destroys the IronSource interstitial ad instance and cleans up resources.
     */
    @Override
    public void destroy() {
        super.destroy();

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        this.timeoutTimer = null;
        this.externalListener = null;
    }

    @NonNull
    @Override
    public MediatorExtraData createAdInfo(IronsourceInterstitialAd ad, String className, Object listener) {
        // `TextUtils.isEmpty` covers both null and "", and either falls back to the SDK's
        // interstitial ad unit name.
        this.adUnitId = ad.getPlacementId();
        if (TextUtils.isEmpty(adUnitId)) {
            this.adUnitId = IronSource.AD_UNIT.INTERSTITIAL.toString();
        }
        MediatorExtraData adInfo = new MediatorExtraData(AdSdk.IRONSOURCE, ad, AdFormat.INTERSTITIAL, this.adUnitId);
        adInfo.setAdUnitId(this.adUnitId);
        return adInfo;
    }

    // Also invoked by the timeout timer; isError reports the ad as not verified
    public final Unit handleAdLoaded(AdInfo adInfo, boolean isError) {
        if (isError) {
            reportError();
            return Unit.INSTANCE;
        } else {
            String className = adInfo.getAdNetwork();

            // `createAdInfo` also overwrites the `adUnitId` field, which `reportError` reads
            // later.
            MediatorExtraData extra = createAdInfo(adReference.get(), null, null);


            extra.setNetworkId(adInfo.getInstanceId());
            // The network name from `AdInfo` decides the SDK recorded on the mediator data, and
            // the same name is passed as the class name to `loadWithRetry`.
            extra.setAdNetworkSdk(NetworkNameResolver.INSTANCE.resolveAdSdk(adInfo.getAdNetwork()));
            loadWithRetry(CurrentActivityHolder.INSTANCE.getCurrentActivity(), extra, className);

            // Stops here when `reportMissingMediation` signals no usable mediation, leaving
            // `adNetworkHandler` as it was.
            if (reportMissingMediation(currentMediation, AdFormat.INTERSTITIAL)) {
                return Unit.INSTANCE;
            }

            this.adNetworkHandler = currentMediation.getAdListener();
            if (this.adNetworkHandler != null) {
                this.adNetworkHandler.onAdLoaded(this.currentMediation.getAdObject());
                // The flag is cleared before posting, so one deferred open yields one
                // `onAdPrepared`.
                if (pendingShow.get()) {
                    pendingShow.set(false);
                    AdUtils.postToMainThread(() -> {
                        // Checked again because the runnable runs later on the main thread.
                        if (adNetworkHandler != null) {
                            adNetworkHandler.onAdPrepared(adReference.get());
                        }
                    });
                }
            }
            return Unit.INSTANCE;
        }
    }

    @Override
    public void stopInternal() {
    }

    @Override
    public void startInternal() {
    }
}
