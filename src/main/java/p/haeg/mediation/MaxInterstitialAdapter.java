/*
 * Wraps a publisher's AppLovin MAX interstitial listener so each MAX event is handled here before
 * it reaches the publisher. On load it gathers creative, placement, unit and waterfall data and
 * works out the mediation adapter class. In a background task it then sets up the network handler,
 * and the publisher's onAdLoaded is posted to the main thread from that task's callback. Two flags
 * gate the hidden event so it is handled once per loaded ad and only after display. A blocked ad
 * is closed by calling the mediation adapter's hidden callback and replaying onAdHidden.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class MaxInterstitialAdapter extends BaseAdHolder<MaxInterstitialAd> {
    public final MaxAdListener externalListener;
    /**
     * Set once the hidden event has been processed. Together with displayedFlag, it makes
     * onAdHidden run at most once between resets, even when it is reached both from MAX and from
     * notifyHiddenIfDisplayed.
     */
    public final AtomicBoolean hiddenFlag = new AtomicBoolean(false);
    public final AtomicBoolean displayedFlag = new AtomicBoolean(false);
    /**
     * Holds the last loaded MaxAd weakly, so notifyHiddenIfDisplayed can replay the hidden event
     * without keeping the ad alive.
     */
    public WeakReference<MaxAd> adRef = null;
    /**
     * Time of the last accepted click in milliseconds. It is seeded with the construction time, so
     * a click within 200 ms of construction is dropped too.
     */
    public long lastClickTime;

    /**
     * Runs on the BEFORE_AD_FORCE_CLOSED event registered in registerEvents, and returns Unit so
     * it fits the subscription's Kotlin function type.
     */
    public final Unit onBeforeForceClose(@Nullable Object data) {
        AppLovinAdHelper.INSTANCE.injectEnumState(adReference.get(), 0);
        return Unit.INSTANCE;
    }

    public final MaxAdListener maxListener = new MaxAdListener() {

        // Delay for the publisher's hidden callback: one second while isBusy reports true,
        // otherwise none.
        public final long getHideDelay() {
            return isBusy() ? TimeUnit.SECONDS.toMillis(1) : 0;
        }

        @Override
        public void onAdLoaded(@NonNull MaxAd ad) {
            // Clearing state first means a new load restarts the displayed and hidden gating for
            // this ad.
            reset();
            adRef = new WeakReference<>(ad);

            AdExecutor.getInstance().runWithCallback(
                    new Task(() -> {
                        // The task does nothing further when there is no held interstitial or it
                        // has been collected.
                        if (adReference == null || adReference.get() == null) return;

                        MediatorExtraData info = createAdInfo(adReference.get(), null, null);
                        info.setCreativeId(ad.getCreativeId());
                        info.setNetworkId(ad.getNetworkPlacement());
                        info.setAdUnitId(ad.getAdUnitId());
                        AppLovinAdHelper unwrapper = AppLovinAdHelper.INSTANCE;
                        info.setBundle(unwrapper.getWaterfallCredentials(ad));

                        // With in-app bidding the adapter class comes from the ad info extras
                        String adapterClassName;
                        if (inAppBidding != null) {
                            // Example: with in-app bidding and a bundle that has no adapter_class,
                            // getString gives null and the name is read from the ad instead. With
                            // no bundle at all, the name is the empty string and no fallback
                            // happens.
                            adapterClassName = (info.getBundle() != null)
                                    ? info.getBundle().getString("adapter_class")
                                    : "";
                            if (adapterClassName == null) {
                                adapterClassName = unwrapper.getAdapterClassName(ad);
                            }
                        } else {
                            adapterClassName = unwrapper.getAdapterClassName(ad);
                        }

                        loadWithRetry(ad, info, adapterClassName);

                        // If reportMissingMediation returns true, the task ends here and no
                        // handler is taken from currentMediation.
                        if (reportMissingMediation(currentMediation, AdFormat.INTERSTITIAL)) return;

                        adNetworkHandler = currentMediation.getAdListener();
                        if (adNetworkHandler != null) {
                            adNetworkHandler.onAdLoaded(currentMediation.getAdObject());
                        }
                    }),
                    res -> AdUtils.postToMainThread(() -> {
                        if (externalListener != null) {
                            externalListener.onAdLoaded(ad);
                            onClose();
                        }
                    })
            );
        }

        @Override
        public void onAdDisplayed(@NonNull MaxAd ad) {
            // Recording the display is what lets onAdHidden and notifyHiddenIfDisplayed act;
            // before this point both do nothing.
            displayedFlag.set(true);

            if (eventReporter != null) {
                eventReporter.markReleased();
            }

            if (adNetworkHandler != null) {
                adNetworkHandler.onAdPrepared(adReference.get());
            }

            if (externalListener != null) {
                externalListener.onAdDisplayed(ad);
                onExpire();
            }
        }

        @Override
        public void onAdClicked(@NonNull MaxAd ad) {
            // Ignore clicks that arrive within 200 ms of the previous one
            long now = System.currentTimeMillis();
            if (now - lastClickTime < 200) return;
            lastClickTime = now;

            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClicked();
            }

            if (externalListener != null) {
                externalListener.onAdClicked(ad);
            }
        }

        @Override
        public void onAdHidden(@NonNull MaxAd ad) {
            // Example: a hidden event before any display, or a second one after the first, returns
            // here; only the first hidden event after a display continues.
            if (!displayedFlag.get() || hiddenFlag.get()) {
                return;
            }
            hiddenFlag.set(true);

            if (adNetworkHandler != null) {
                // The handler is told of both close and completion before the publisher's delayed
                // callback runs.
                adNetworkHandler.onAdClosed();
                adNetworkHandler.onAdCompleted();
            }

            // The publisher's onAdHidden goes through the main thread after getHideDelay, so it
            // can arrive up to a second after the handler was told.
            AdUtils.postToMainThreadDelayed(() -> {
                if (externalListener != null) {
                    externalListener.onAdHidden(ad);
                    onPrepare();
                }
            }, getHideDelay());
        }

        @Override
        public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
            if (externalListener != null) {
                externalListener.onAdDisplayFailed(ad, error);
            }
            onShow();
        }

        @Override
        public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
            // Load failures are only forwarded to the publisher.
            if (externalListener != null) {
                externalListener.onAdLoadFailed(adUnitId, error);
            }
        }
    };

    public MaxInterstitialAdapter(@NonNull MediationParams params) {
        super(params);
        externalListener = (MaxAdListener) params.getAdListener();
        resetState();
        lastClickTime = System.currentTimeMillis();
    }

    @Nullable
    @Override
    public Object loadAdObject() {
        return maxListener;
    }

    @Override
    public void startInternal() {
    }

    @Override
    public void stopInternal() {
    }

    /**
     * Extends the base reset by clearing both flags and dropping the ad reference, so nothing left
     * from the previous ad can trigger a hidden event.
     */
    @Override
    public void reset() {
        super.reset();
        hiddenFlag.set(false);
        displayedFlag.set(false);
        if (adRef != null) {
            adRef.clear();
        }
        adRef = null;
    }

    @Override
    public void registerEvents() {
        // Adds the force-close subscription before the base class registers its own events.
        eventHandlers.add(new EventSubscription(AdEvent.BEFORE_AD_FORCE_CLOSED, this::onBeforeForceClose));
        super.registerEvents();
    }

    /**
     * Replays MAX's hidden event for the last loaded ad, but only once that ad was displayed and
     * while the weak reference still holds it; the flags in onAdHidden stop a repeat.
     */
    public final void notifyHiddenIfDisplayed() {
        if (displayedFlag.get() && adRef != null && adRef.get() != null) {
            maxListener.onAdHidden(adRef.get());
        }
    }

    @NonNull
    @Override
    public MediatorExtraData createAdInfo(@NonNull MaxInterstitialAd baseAd, String adUnitId, Object adObject) {
        // Also stores the MAX ad unit id in the adUnitId field as a side effect; both other
        // parameters are ignored.
        String unitId = this.adUnitId = baseAd.getAdUnitId();
        return new MediatorExtraData(AdSdk.MAX, baseAd, AdFormat.INTERSTITIAL, unitId);
    }

    @Override
    public Unit onAdBlocked(@Nullable AdBlockReason[] reasons) {
        super.onAdBlocked(reasons);

        // The listener lookup runs only when the MAX adapter listener class is on the classpath;
        // otherwise blocking does only the base work.
        if (AdUtils.isClassPresentCached("com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener")) {
            // Look up the mediation adapter's listener inside the ad object
            MaxInterstitialAdapterListener adapterListener = ReflectionUtils.findInstance(
                    AdObjectType.APPLOVIN_INTERSTITIAL_ADAPTER_LISTENER,
                    MaxInterstitialAdapterListener.class,
                    adReference.get(),
                    4
            );

            if (adapterListener != null) {
                adapterListener.onInterstitialAdHidden();
            }

            notifyHiddenIfDisplayed();

            // Completion is reported here only when the hidden path above did not run, since
            // onAdHidden reports completion itself.
            if (adNetworkHandler != null && !hiddenFlag.get()) {
                adNetworkHandler.onAdCompleted();
            }
        }
        return Unit.INSTANCE;
    }
}
