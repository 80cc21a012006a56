/*
 * Wraps ironSource's LevelPlay rewarded video listener. The adListener it returns as the ad object
 * passes each SDK callback to the app's listener and drives verification. The first available ad
 * is loaded at once through onInternalAdLoaded, which builds mediator data, loads via
 * loadWithRetry and takes the handler from the current mediation. An ad that becomes available
 * while a handler exists waits in pendingAdInfo until the ON_ALL_FEATURES_DONE event loads it on
 * the executor. Opening builds a rewarded interceptor, closing resets state, and destroy
 * unsubscribes and drops the listener and ad infos.
 */
package p.haeg.mediation;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.ironsource.rewarded.IronsourceRewardedAd;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.lang.ref.WeakReference;

import kotlin.Unit;

public class IronsourceRewardedAdHandler extends BaseAdHolder<IronsourceRewardedAd> {

    /**
     * The app's listener, cast from the params; destroy sets it to null, and most callbacks check
     * it before forwarding.
     */
    public LevelPlayRewardedVideoListener externalListener;

    /**
     * Kept so destroy can unsubscribe it.
     */
    public final EventSubscription<?> allFeaturesDoneCallback;
    /**
     * Latest info from onAdAvailable; it is read only for the network-mismatch event text.
     */
    public AdInfo availableAdInfo = null;
    /**
     * Waits for the all-features event; onAllFeaturesFinished clears it after loading.
     */
    public AdInfo pendingAdInfo = null;

    public IronsourceRewardedAdHandler(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        externalListener = (LevelPlayRewardedVideoListener) mediationParams.getListener();
        resetState();

        allFeaturesDoneCallback = new EventSubscription<>(AdEvent.ON_ALL_FEATURES_DONE, this::onAllFeaturesFinished);
        eventBus.subscribe(allFeaturesDoneCallback);
    }

    @Nullable
    @Override
    public Object getAdObject() {
        // The listener is the ad object handed out, so the SDK's callbacks reach this handler.
        return adListener;
    }

    @Override
    public Object loadAdObject() {
        return getAdObject();
    }

    @NonNull
    public MediatorExtraData createAdInfo(IronsourceRewardedAd adUnitId,
                                           String s,
                                           Object adObject) {
        // The field ends up holding the REWARDED_VIDEO ad unit name, which is what the result
        // carries; the rewarded ad object goes in as the second argument.
        this.adUnitId = adUnitId.getPlacementId();
        this.adUnitId = IronSource.AD_UNIT.REWARDED_VIDEO.toString();
        return new MediatorExtraData(AdSdk.IRONSOURCE, adUnitId, AdFormat.REWARDED, this.adUnitId);
    }

    @Override
    public void stopInternal() {
    }

    @Override
    public void startInternal() {
    }

    @Override
    public void destroy() {
        // The base cleanup runs first; unsubscribing is guarded because the bus may be null.
        super.destroy();
        externalListener = null;
        availableAdInfo = null;
        pendingAdInfo = null;
        if (eventBus != null) {
            eventBus.unsubscribe(allFeaturesDoneCallback);
        }
        Logger2.debug("Clearing nextAvailableAdNetworkHandler");
    }

    public final LevelPlayRewardedVideoListener adListener = new LevelPlayRewardedVideoListener() {

        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void onAdAvailable(AdInfo adInfo) {
            Logger2.debug("onAdAvailable in handler ............................................................................");
            Logger2.debug("Current Ad info -> " + adInfo);

            // Recorded whether the ad is loaded now or deferred.
            availableAdInfo = adInfo;

            // No handler yet: load this ad right away
            if (adNetworkHandler == null) {
                onInternalAdLoaded(adInfo);
            } else {
                // Kept until all features of the current ad are done
                pendingAdInfo = adInfo;
            }


            if (externalListener != null) {
                externalListener.onAdAvailable(adInfo);
            }
        }

        @Override
        public void onAdUnavailable() {
            if (externalListener != null) {
                externalListener.onAdUnavailable();
            }
        }

        @Override
        public void onAdOpened(final AdInfo adInfo) {
            // When the network resolved from the open callback differs from the handler's SDK, an
            // AD_NETWORK_MISMATCH event is sent; the interceptor is built before the handler is
            // told the ad is prepared.
            eventReporter.markReleased();
            if (adNetworkHandler != null) {
                if (NetworkNameResolver.INSTANCE.resolveAdSdk(adInfo.getAdNetwork()) != adNetworkHandler.getAdSdk()) {
                    Logger.sendEvent(ErrorType.AD_NETWORK_MISMATCH, "On Ad Load it was: " + adNetworkHandler.getAdSdk() + "\n" + "Ad Indo inside AdLoaded: " + availableAdInfo + "\n" + "Ad Format: Rewarded Ad\n" + "Ad Info inside AdOpened: " + adInfo);
                }
                dispatchAdLoader(adInfo);
                adNetworkHandler.onAdPrepared(adReference.get());

            }
            if (externalListener != null) {
                externalListener.onAdOpened(adInfo);
            }
        }

        public final void dispatchAdLoader(AdInfo adInfo) {
            // The ad info and the app's listener are held weakly; the config is the rewarded
            // ironSource adapter config, cast to IronSourceConfig2.
            adLoader = IronSourceRewardedHandler.Companion.create(new MediationRewardInterceptorParams<>(new WeakReference<>(adInfo), eventBus, scope, getRewardedConfig(), new WeakReference<>(externalListener)));
        }

        public final IronSourceConfig2 getRewardedConfig() {
            return (IronSourceConfig2) AdConfigManager.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.REWARDED);
        }

        @Override
        public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
            if (externalListener != null) {
                externalListener.onAdShowFailed(ironSourceError, adInfo);
            }
        }

        @Override
        public void onAdClicked(Placement placement, AdInfo adInfo) {
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClicked();
            }
            if (externalListener != null) {
                externalListener.onAdClicked(placement, adInfo);
            }
        }

        @Override
        public void onAdRewarded(Placement placement, AdInfo adInfo) {
            // The reward is forwarded only while no load is in progress.
            if (!isLoading()) {
                externalListener.onAdRewarded(placement, adInfo);
            }
        }

        @Override
        public void onAdClosed(AdInfo adInfo) {
            // The handler hears of the close before reset, and the app's listener is called last.
            Logger2.debug("onAdClosed ----------------------------------------");
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClosed();
            }
            reset();
            if (externalListener != null) {
                externalListener.onAdClosed(adInfo);
            }
        }
    };


    public final void onInternalAdLoaded(AdInfo adInfo) {
        Logger2.debug("onInternalAdLoaded -> " + adNetworkHandler);
        String adProviderName = adInfo.getAdNetwork();
        MediatorExtraData request = createAdInfo(adReference.get(), null, null);
        request.setNetworkId(adInfo.getInstanceId());
        // Without a current activity nothing is loaded and adNetworkHandler keeps its previous
        // value.
        Object activity = CurrentActivityHolder.INSTANCE.getCurrentActivity();
        if (activity != null) {
            request.setAdNetworkSdk(NetworkNameResolver.INSTANCE.resolveAdSdk(adInfo.getAdNetwork()));
            loadWithRetry(activity, request, adProviderName);
            Logger2.debug("adProvider -> " + currentMediation);
            // When reportMissingMediation returns false, the handler is taken from
            // currentMediation as set by loadWithRetry and told its ad is loaded.
            if (!reportMissingMediation(currentMediation, AdFormat.REWARDED)) {
                adNetworkHandler = currentMediation.getAdListener();
                if (adNetworkHandler != null) {
                    adNetworkHandler.onAdLoaded(currentMediation.getAdObject());
                    Logger2.debug("adNetworkHandler onAdLoaded was called -> " + adNetworkHandler);
                }
            } else {
                Logger2.debug("didNotFindAdProvider -> " + currentMediation);
            }
        }
    }

    public final Unit onAllFeaturesFinished(boolean o) {
        Logger2.debug("onAllFeaturesFinished -> old ad network should be null " + adNetworkHandler);

        // Once all features are done, the pending ad is loaded
        if (pendingAdInfo != null) {
            // The task reads pendingAdInfo when it runs, not when scheduled, so an info set in
            // between is the one loaded.
            AdExecutor.getInstance().execute(new Task(() -> {
                onInternalAdLoaded(pendingAdInfo);
                pendingAdInfo = null; //clear it to avoid further reusing
            }));
        } else {
            Logger2.info("Does not starting  onInternalAdLoaded cause new ad is not yet loaded");
        }
        return Unit.INSTANCE;
    }
}
