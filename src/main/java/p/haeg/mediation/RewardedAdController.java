/*
 * Wraps a rewarded ad load so the wrapped ad holder gets the loaded ad, analytics are recorded,
 * and the app's own load and full-screen callbacks are still called. The app's load callback is
 * taken from the params. getAdObject hands out loadListener in its place. On success, loadListener
 * stores the ad and runs tracking in an AdExecutor task. Its callback then forwards the load on
 * the main thread, keeps the ad's existing full-screen callback in contentCallback, and installs
 * fullScreenListener instead. fullScreenListener passes each full-screen event on to the network
 * handler and to contentCallback. A blocking event from the event bus replays the dismiss path,
 * and loadInProgress keeps that path from running twice.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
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

public class RewardedAdController extends BaseAdHolder<AHAdMobRewardedAd> {

    /**
     * The app's own load callback, read from params.getAdListener() in the constructor; both
     * success and failure are forwarded to it.
     */
    public RewardedAdLoadCallback externalLoadCallback;
    /**
     * The full-screen callback the loaded ad had before fullScreenListener replaced it; events are
     * passed on to it, and destroy puts it back on the ad.
     */
    public FullScreenContentCallback contentCallback;

    public RewardedConfig2 rewardedHelper;
    /**
     * Subscriptions given to the event bus; it holds only the blocking-on-display subscription.
     */
    public List<EventSubscription<?>> listeners;

    public RewardedAdController(@NonNull MediationParams params) {
        super(params);
        // initListeners subscribes only if eventBus is already non-null when the constructor
        // reaches it; otherwise the blocking event is never received.
        initRewardedAd();
        initListeners();
        externalLoadCallback = (RewardedAdLoadCallback) params.getAdListener();
        resetState();
    }

    @Override
    public void startAd() {
        super.startAd();
        // Refetches the rewarded helper from AdConfigManager each time the ad starts, after the
        // base start logic.
        initRewardedAd();
    }

    @Nullable
    @Override
    public Object getAdObject() {
        // The object handed out is loadListener itself, not an ad, so a load made with it reports
        // its results through this controller.
        return loadListener;
    }

    @Nullable
    @Override
    public Object loadAdObject() {
        return getAdObject();
    }

    @Override
    public void startInternal() {
        // Installs fullScreenListener only when the holder has a rewarded ad and a network handler
        // is set; otherwise the ad keeps whatever callback it has.
        if (adReference.get() != null && adReference.get().getAdMobRewardedAd() != null && adNetworkHandler != null) {
            adReference.get().getAdMobRewardedAd().setFullScreenContentCallback(fullScreenListener);
        }
    }

    @Override
    public void stopInternal() {

    }

    public final void initRewardedAd() {
        // The cast expects the adapter registered for rewarded AdMob to be a RewardedConfig2;
        // any other type throws ClassCastException.
        this.rewardedHelper = (RewardedConfig2) AdConfigManager.getInstance().getAdapter(AdSdk.ADMOB, AdFormat.REWARDED);
    }

    public final void initListeners() {
        listeners = new ArrayList<>();
        // A blocking-on-display event is turned into a dismiss through onDismissDelayed.
        listeners.add(new EventSubscription<Boolean>(AdEvent.ON_AD_BLOCKING_ON_DISPLAY, this::onDismissDelayed));
        if (eventBus != null) {
            eventBus.subscribeAll(listeners);
        }
    }

    public RewardedAdLoadCallback loadListener = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
            super.onAdLoaded(rewardedAd);
            // Cleared first so that a later dismiss on this ad is not swallowed by the
            // loadInProgress guard in onAdDismissedFullScreenContent.
            loadInProgress.set(false);
            reset();
            // With no wrapped holder there is nothing to track, so the load is forwarded straight
            // to the app.
            if (adReference.get() == null) {
                onRewardedLoaded(rewardedAd);
            } else {
                adReference.get().setRewardedAd(rewardedAd);
                // Use the first adapter that served without an error
                String parsedAdapterName = null;
                // Example: for adapter responses [A with an error, B with a class name, C], B is
                // chosen; if none has both no error and a non-empty class name, the SDK name is
                // used.
                for (AdapterResponseInfo adapterResponseInfo : rewardedAd.getResponseInfo().getAdapterResponses()) {
                    if (adapterResponseInfo.getAdError() == null && !TextUtils.isEmpty(adapterResponseInfo.getAdapterClassName())) {
                        parsedAdapterName = adapterResponseInfo.getAdapterClassName();
                        break;
                    }
                }
                final String adapterName = parsedAdapterName == null ? AdSdk.ADMOB.getName() : parsedAdapterName;
                AdExecutor.getInstance().runWithCallback(new Task(() -> {
                    // Checked again inside the task because it runs separately from this callback,
                    // and the holder may have been cleared by then.
                    if (adReference != null && adReference.get() != null) {
                        MediatorExtraData resolvedAdInfo = createAdInfo(adReference.get(), null, null);
                        resolvedAdInfo.setAdUnitId(adUnitId);
                        AdAnalytics.applyMediationCredentials(rewardedAd.getResponseInfo(), resolvedAdInfo);
                        AdAnalytics.applyBiddingWin(rewardedAd, resolvedAdInfo, adapterName);
                        loadWithRetry(adReference.get().getAdMobRewardedAd(), resolvedAdInfo, adapterName);

                        // When canRequestAd returns true the task ends here, so the network
                        // handler is not told about the load.
                        if (reportMissingMediation(currentMediation, AdFormat.REWARDED)) return;

                        adNetworkHandler = currentMediation.getAdListener();
                        if (adNetworkHandler != null) {
                            adNetworkHandler.onAdLoaded(currentMediation.getAdObject());
                        }
                    }
                }), (ignore -> AdUtils.postToMainThread(() -> {
                    onRewardedLoaded(rewardedAd);
                    // Read before startInternal installs fullScreenListener, so the ad's original
                    // callback is kept and still gets every relayed event.
                    contentCallback = rewardedAd.getFullScreenContentCallback();
                    startInternal();
                })));
            }
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            if (externalLoadCallback != null) {
                externalLoadCallback.onAdFailedToLoad(loadAdError);
            }
        }
    };

    public FullScreenContentCallback fullScreenListener = new FullScreenContentCallback() {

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
            // Both the real dismiss and the blocking-event replay reach here; the flag stays true
            // until the next successful load or destroy, so only the first dismiss is acted on.
            if (loadInProgress.get()) {
                return;
            }
            loadInProgress.set(true);
            super.onAdDismissedFullScreenContent();
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClosed();
            }
            // Everything below runs in the function given to awaitEvents for the
            // exceeded-limit-duration event, not right away.
            eventBus.awaitEvents(new AdEvent[] { AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION }, () -> {
                AdUtils.postToMainThread(() -> {
                    if (contentCallback != null) {
                        contentCallback.onAdDismissedFullScreenContent();
                        // releaseAd is reached only when an app callback exists.
                        onPrepare();
                    }
                });
                if (adReference.get() != null && adReference.get().getAdMobRewardedAd() != null) {
                    adReference.get().getAdMobRewardedAd().setFullScreenContentCallback(null);
                }
                if (adReference.get() != null) {
                    adReference.get().setRewardedAd(null);
                }
                // awaitEvents takes a Kotlin function, which must return Unit.
                return Unit.INSTANCE;
            });
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            if (contentCallback != null) {
                contentCallback.onAdFailedToShowFullScreenContent(adError);
            }
            // Detaches this listener from the ad and drops the stored ad before onShowFailed runs.
            if (adReference.get() != null && adReference.get().getAdMobRewardedAd() != null) {
                adReference.get().getAdMobRewardedAd().setFullScreenContentCallback(null);
            }
            if (adReference.get() != null) {
                adReference.get().setRewardedAd(null);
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

            // markReleased runs before any callback is notified of the show.
            eventReporter.markReleased();
            if (adNetworkHandler != null) {
                // The reward interceptor is built only when a handler exists, since dispatchReward
                // reads the handler's ad info.
                dispatchReward();
                adNetworkHandler.onAdPrepared(adReference.get().getAdMobRewardedAd());
            }
            if (contentCallback != null) {
                contentCallback.onAdShowedFullScreenContent();
                // onExpire runs only when an app callback exists.
                onExpire();
            }
        }

        private void dispatchReward() {
            // Wraps the ad in a weak reference with the handler's display and request keys and the
            // rewarded helper; the result replaces loadHandle.
            adLoader = RewardListenerInterceptor.Companion.create2(
                    new MediationRewardInterceptorParams<>(
                            new WeakReference<>(adReference.get().getAdMobRewardedAd()),
                            eventBus,
                            scope,
                            rewardedHelper,
                            null
                    )
            );
        }
    };

    /**
     * Forwards the load to the app and then calls onClose. The ad is stored on the holder whether
     * or not an app callback exists.
     */
    public final void onRewardedLoaded(@NonNull RewardedAd rewardedAd) {
        if (externalLoadCallback != null) {
            externalLoadCallback.onAdLoaded(rewardedAd);
            onClose();
        }
        if (adReference.get() != null) {
            adReference.get().setRewardedAd(rewardedAd);
        }
    }

    @NonNull
    public MediatorExtraData createAdInfo(AHAdMobRewardedAd excludeData, String kValue, Object rewarded) {
        // adUnitId is overwritten from the ad when one is stored; otherwise the value already in
        // the field is used.
        RewardedAd rewardedAd = excludeData.getAdMobRewardedAd();
        if (rewardedAd != null) {
            adUnitId = rewardedAd.getAdUnitId();
        }
        return new MediatorExtraData(AdSdk.ADMOB, rewardedAd, AdFormat.REWARDED, adUnitId);
    }

    @Override
    public void destroy() {
        if (adReference.get() != null && adReference.get().getAdMobRewardedAd() != null && adNetworkHandler != null) {
            // Gives the ad back its original callback before contentCallback is nulled, so the ad
            // goes on reporting to the app after this controller lets go.
            adReference.get().getAdMobRewardedAd().setFullScreenContentCallback(contentCallback);
        }
        contentCallback = null;
        loadListener = null;
        fullScreenListener = null;
        externalLoadCallback = null;
        loadInProgress.set(false);
        super.destroy();
    }

    /**
     * The boolean from the event is ignored. Any exception from the replayed dismiss is logged
     * rather than thrown back to the event bus.
     */
    public final Unit onDismissDelayed(boolean b) {
        try {
            AdUtils.runSafely(() -> fullScreenListener.onAdDismissedFullScreenContent());
        } catch (Exception ex) {
            Logger2.logException(ex);
        }
        return Unit.INSTANCE;
    }

    /**
     * True from a dismiss until the next successful load or destroy; while it is true, further
     * dismisses are ignored.
     */
    public final AtomicBoolean loadInProgress = new AtomicBoolean(false);

}
