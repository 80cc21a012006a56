/*
 * Wraps a MAX rewarded ad so that each MAX callback is first fed into the ad session and tracking
 * logic, then forwarded to the publisher's own MaxRewardedAdListener. MAX events arrive at
 * adListener, which loadAdObject returns. onAdLoaded builds the ad's extra data in an executor
 * task and only posts the publisher's load callback from that task's callback. The atomic flags
 * adDisplayed and closeHandled are cleared by reset on every new load. Together they let the
 * hidden callback fire at most once per displayed ad, so onAdBlocked can replay it without sending
 * it twice.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class RewardedAdHandler extends BaseAdHolder<MaxRewardedAd> {

    /**
     * Set once onAdHidden has handled the current ad; reset clears it so the next loaded ad can be
     * closed again.
     */
    public final AtomicBoolean closeHandled = new AtomicBoolean(false);
    /**
     * Set by onAdDisplayed; while it is false, onAdHidden and replayHidden do nothing.
     */
    public final AtomicBoolean adDisplayed = new AtomicBoolean(false);
    /**
     * Weak handle to the last loaded MaxAd, kept so replayHidden can resend onAdHidden for it;
     * reset clears and drops it.
     */
    public WeakReference<MaxAd> loadedAd = null;
    /**
     * Millis of the last accepted click, seeded in the constructor, so a click within 200 ms of
     * construction is also dropped.
     */
    public long lastClickTime;
    public AdSdkAdapter adapterWrapper;
    public final MaxRewardedAdListener publisherListener;

    public RewardedAdHandler(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        initAdapterWrapper();
        // The cast throws ClassCastException if the params carry a listener of another type; a
        // null listener is allowed, and every forward below checks for it.
        publisherListener = (MaxRewardedAdListener) mediationParams.getAdListener();
        resetState();
        lastClickTime = System.currentTimeMillis();
    }

    public final MaxRewardedAdListener adListener = new MaxRewardedAdListener() {
        @Override
        public void onUserRewarded(@NonNull MaxAd ad, @NonNull MaxReward reward) {
            if (!isLoading() && publisherListener != null) {
                publisherListener.onUserRewarded(ad, reward);
            }
        }

        @Override
        public void onAdLoaded(@NonNull MaxAd ad) {
            // Clears the display and close flags left by a previous ad before the new ad is
            // stored, so a reload restarts that tracking.
            reset();
            loadedAd = new WeakReference<>(ad);
            // The first lambda fills in the ad's extra data and calls onAdReady. The second lambda
            // posts the publisher's onAdLoaded to the main thread, so the publisher is not told of
            // the load from the task itself.
            AdExecutor.getInstance().runWithCallback(new Task(() -> {
                if (adReference != null && adReference.get() != null) {
                    MediatorExtraData responseInfo = createAdInfo(adReference.get(), null, null);
                    responseInfo.setAdMarker(ad.getCreativeId());
                    responseInfo.setAdUnitId(ad.getNetworkPlacement());
                    responseInfo.setBundle(AppLovinAdHelper.INSTANCE.getWaterfallCredentials(ad));
                    // With inAppBidding set, the adapter class is the bundle's "adapter_class"
                    // entry, or "" when there is no bundle. Without it the value is null and
                    // AppLovinAdHelper is asked instead. An empty string is kept and does not fall
                    // back.
                    String adapterClass =
                            inAppBidding != null
                                    ? responseInfo.getBundle() != null ? responseInfo.getBundle().getString("adapter_class") : ""
                                    : null;
                    if (adapterClass == null) {
                        adapterClass = AppLovinAdHelper.INSTANCE.getAdapterClassName(ad);
                    }
                    loadWithRetry(ad, responseInfo, adapterClass);
                    // When canShowAd returns true the task ends here, and neither adNetworkHandler
                    // nor the session's onAdLoaded is touched.
                    if (reportMissingMediation(currentMediation, AdFormat.REWARDED)) return;

                    adNetworkHandler = currentMediation.getAdListener();
                    if (adNetworkHandler != null) {
                        adNetworkHandler.onAdLoaded(currentMediation.getAdObject());
                    }
                }

            }), (callback) -> AdUtils.postToMainThread(() -> {
                if (publisherListener != null) {
                    publisherListener.onAdLoaded(ad);
                    onClose();
                }
            }));
        }

        @Override
        public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
            if (publisherListener != null) {
                publisherListener.onAdLoadFailed(s, maxError);
            }
        }

        @Override
        public void onAdDisplayed(@NonNull MaxAd ad) {
            // Must be set before any hidden event, because onAdHidden ignores an ad that was never
            // marked displayed.
            adDisplayed.set(true);
            eventReporter.markReleased();
            if (adNetworkHandler != null) {
                // reportAdInfo swaps adNetworkHandler for a new RewardInterceptor session built from the
                // old one's config and format, so the onAdPrepared call on the next line reaches
                // the new session.
                reportAdInfo(ad);
                adNetworkHandler.onAdPrepared(adReference.get());
            }
            if (publisherListener != null) {
                publisherListener.onAdDisplayed(ad);
                onExpire();
            }
        }

        @Override
        public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError maxError) {
            if (publisherListener != null) {
                publisherListener.onAdDisplayFailed(ad, maxError);
            }
            // A failed display still runs the internal close handling, while the publisher only
            // receives onAdDisplayFailed.
            onShow();
        }

        @Override
        public void onAdHidden(@NonNull final MaxAd ad) {
            if (!adDisplayed.get()) return;
            // Stops a second hidden event for the same ad, for example a real MAX event followed
            // by replayHidden from onAdBlocked.
            if (closeHandled.get()) return;
            closeHandled.set(true);
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClosed();
                adNetworkHandler.onAdCompleted();
            }
            AdUtils.postToMainThreadDelayed(() -> {
                if (publisherListener != null) {
                    publisherListener.onAdHidden(ad);
                    onPrepare();
                }
            }, getHideDelay());
        }

        // Delays the hidden callback by one second when the ad is ready
        public final long getHideDelay(){
            return isReady() ? TimeUnit.SECONDS.toMillis(1) : 0;
        }

        // Reads the current adNetworkHandler before replacing it, so it must only run while adNetworkHandler is
        // non-null, as onAdDisplayed ensures; the ad and publisher listener are passed as weak
        // references.
        public final void reportAdInfo(final MaxAd ad) {
            adLoader = RewardInterceptor.Companion.createRewardInterceptor(new MediationRewardInterceptorParams<>(
                new WeakReference<>(ad),
                eventBus,
                scope,
                adapterWrapper,
                new WeakReference<>(publisherListener)
            ));
        }


        @Override
        public void onAdClicked(@NonNull final MaxAd ad) {
            long currentTime = System.currentTimeMillis();
            // Example: last accepted click at 10000 and a new one at 10150 gives 150 and is
            // dropped, leaving lastClickTime at 10000; a click at 10250 then gives 250 and is
            // accepted.
            long clickDelay = currentTime - lastClickTime;
            // Ignore clicks that follow the previous one within 200 ms
            if (clickDelay < 200) return;
            lastClickTime = currentTime;
            if(adNetworkHandler != null) {
                adNetworkHandler.onAdClicked();
            }
            if (publisherListener != null) publisherListener.onAdClicked(ad);
        }
    };

    @NonNull
    public MediatorExtraData createAdInfo(@NonNull MaxRewardedAd rewardedAd, String actionNd, Object extras) {
        // Side effect: stores the ad's unit id in the shared adUnitId field before building the
        // extra data.
        adUnitId = rewardedAd.getAdUnitId();
        return new MediatorExtraData(AdSdk.MAX, rewardedAd, AdFormat.REWARDED, adUnitId);
    }

    public final Unit onBeforeForceClosed(@Nullable Object adObject) {
        // Handler for BEFORE_AD_FORCE_CLOSED: hands the held MaxRewardedAd and 0 to
        // AppLovinAdHelper.injectEnumState before the ad is force-closed.
        AppLovinAdHelper.INSTANCE.injectEnumState(adReference.get(), 0);
        return Unit.INSTANCE;
    }

    @Override
    public void stopInternal() {

    }

    @Override
    public void startInternal() {

    }

    @Override
    public void startAd() {
        super.startAd();
        // Reloads adapterWrapper after the base start, so later reportAdInfo calls pass the
        // current rewarded adapter config.
        initAdapterWrapper();
    }

    @Nullable
    @Override
    public Object loadAdObject() {
        // The ad object handed out is the internal listener, not the MaxRewardedAd.
        return adListener;
    }

    @Override
    public void reset() {
        super.reset();
        closeHandled.set(false);
        adDisplayed.set(false);
        // Clears the referent as well as dropping the reference, so no other holder of this
        // WeakReference still reaches the old ad.
        if (loadedAd != null) loadedAd.clear();
        loadedAd = null;
    }

    @Override
    public void registerEvents() {
        // Adds the force-close subscription before the base class registers its own.
        eventHandlers.add(new EventSubscription(AdEvent.BEFORE_AD_FORCE_CLOSED, this::onBeforeForceClosed));
        super.registerEvents();
    }

    /**
     * Resends onAdHidden only for an ad that was displayed and is still reachable; onAdHidden's
     * closeHandled check makes a second replay do nothing.
     */
    public final void replayHidden() {
        if (adDisplayed.get()) {
            if (loadedAd != null && loadedAd.get() != null)
                adListener.onAdHidden(loadedAd.get());
        }
    }

    public final void initAdapterWrapper() {
        adapterWrapper = (AdSdkAdapter) AdConfigManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }

    @Override
    public Unit onAdBlocked(@Nullable AdBlockReason[] reasons) {
        super.onAdBlocked(reasons);
        // Runs only when the MAX adapter listener class exists at runtime. A listener is then
        // built by reflection for the held ad and told the ad was hidden, and the hidden event is
        // replayed to the publisher.
        if (AdUtils.isClassPresentCached("com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener")) {
            MaxRewardedAdapterListener rewardedAdapterListener = ReflectionUtils.createInstance(
                    AdObjectType.APPLOVIN_REWARDED_ADAPTER_LISTENER,
                    MaxRewardedAdapterListener.class,
                    adReference.get(),
                    4);
            if (rewardedAdapterListener != null) {
                rewardedAdapterListener.onRewardedAdHidden();
            }
            replayHidden();
        }
        return Unit.INSTANCE;
    }
}
