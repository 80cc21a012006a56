/*
 * Wraps a MAX banner view so its events pass through the SDK before reaching the publisher's own
 * listener. That listener comes from the mediation params or, in stopInternal, from the view;
 * startInternal installs the internal adListener on the view, and destroy puts the publisher
 * listener back. On load, the banner's details are gathered into MediatorExtraData in a background
 * task, the adapter class is resolved, loadWithRetry sets up the current mediation, and its
 * listener becomes adNetworkHandler; the publisher's onAdLoaded runs on the main thread after that
 * task. Other callbacks are forwarded, some with extra calls.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

public class MaxBannerAd extends BaseAdHolder<MaxAdView> {

    public final MaxAdViewAdListener adListener = new MaxAdViewAdListener() {

        @Override
        public void onAdLoaded(final MaxAd maxAd) {
            // State from an earlier load is reset before this one is processed.
            reset();
            // If the view has been released, the event is dropped and the publisher listener never
            // hears of the load.
            if (adReference == null || adReference.get() == null)
                return;

            MediatorExtraData adExtra = createAdInfo(adReference.get(), null, null);

            // The size is set from the MaxAd only when it reports one.
            if (maxAd.getSize() != null) {
                adExtra.setSize(new AdSize(AdFormat.BANNER, maxAd.getSize().getWidth(), maxAd.getSize().getHeight()));
            }

            AdExecutor.getInstance().runWithCallback(new Task(() -> {
                // Checked again because the task may run after the view reference was dropped.
                if (adReference == null || adReference.get() == null) {
                    return;
                }

                adExtra.setCreativeId(maxAd.getCreativeId());
                adExtra.setAdUnitId(maxAd.getAdUnitId());
                adExtra.setBundle(AppLovinAdHelper.INSTANCE.getWaterfallCredentials(maxAd));
                String adapterClass = "";
                // With in-app bidding, the adapter class from the waterfall bundle is preferred
                // and the MaxAd lookup is used when the bundle lacks it; with bidding but no
                // bundle, adapterClass stays "" rather than null, so no lookup happens.
                if (inAppBidding != null) {
                    if (adExtra.getBundle() != null) {
                        adapterClass = adExtra.getBundle()
                                .getString("adapter_class");
                    }
                    if (adapterClass == null) {
                        adapterClass = AppLovinAdHelper.INSTANCE.getAdapterClassName(maxAd);
                    }
                } else {
                    adapterClass = AppLovinAdHelper.INSTANCE.getAdapterClassName(maxAd);
                }
                loadWithRetry(maxAd, adExtra, adapterClass);

                // When reportMissingMediation returns true, adNetworkHandler is left as it was.
                if (reportMissingMediation(currentMediation, AdFormat.BANNER))
                    return;

                AdAdapterListener initialAdListener = currentMediation.getAdListener();
                adNetworkHandler = (initialAdListener);

                if (adNetworkHandler != null) {
                    adNetworkHandler.onAdLoaded(currentMediation.getAdObject());
                }

            }), result -> AdUtils.postToMainThread(() -> {
                // The publisher hears about the load only after the background task, and onClose
                // is called only when a publisher listener exists.
                if (wrappedListener != null) {
                    wrappedListener.onAdLoaded(maxAd);
                    onClose();
                }
            }));
        }

        @Override
        public void onAdLoadFailed(String s, MaxError maxError) {
            if (wrappedListener != null)
                wrappedListener.onAdLoadFailed(s, maxError);
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            // The internal handler is told first, then the publisher listener, followed by
            // onExpire.
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdPrepared(maxAd);
            }
            if (wrappedListener != null) {
                wrappedListener.onAdDisplayed(maxAd);
                onExpire();
            }
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            // onShow is called only after a publisher listener has received onAdHidden.
            if (wrappedListener != null) {
                wrappedListener.onAdHidden(maxAd);
                onShow();
            }
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            if (wrappedListener != null)
                wrappedListener.onAdClicked(maxAd);
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            if (wrappedListener != null)
                wrappedListener.onAdDisplayFailed(maxAd, maxError);
        }

        @Override
        public void onAdExpanded(MaxAd maxAd) {
            if (wrappedListener != null)
                wrappedListener.onAdExpanded(maxAd);
        }

        @Override
        public void onAdCollapsed(MaxAd maxAd) {
            if (wrappedListener != null)
                wrappedListener.onAdCollapsed(maxAd);
        }
    };

    public MaxAdViewAdListener wrappedListener;

    public MaxBannerAd(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        // A listener of another type is ignored here; stopInternal can still pick one up from the
        // view.
        if (mediationParams.getListener() instanceof MaxAdViewAdListener) {
            this.wrappedListener = (MaxAdViewAdListener) mediationParams.getListener();
        }
        resetState();
    }

    @Override
    public void stopInternal() {
        try {
            // Fills wrappedListener only when the params did not supply one; failures reading the
            // view's listener are swallowed and leave it null.
            if (wrappedListener == null) {
                Object listener = AppLovinAdHelper.INSTANCE.getAdViewListener(adReference.get());
                if (listener instanceof MaxAdViewAdListener) {
                    wrappedListener = (MaxAdViewAdListener) listener;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void startInternal() {
        // The view's listener is replaced only when there is a publisher listener to forward to;
        // adReference must hold a live view here, as get() is not checked.
        if (wrappedListener != null) {
            adReference.get().setListener(adListener);
        }
    }

    @Nullable
    @Override
    public Object loadAdObject() {
        // Returns the internal listener, not the view.
        return adListener;
    }

    @NonNull
    public MediatorExtraData createAdInfo(@NonNull MaxAdView maxAdView, String placementId, Object extra) {
        // Also stores the view's ad unit id in the inherited adUnitId field.
        adUnitId = maxAdView.getAdUnitId();
        return new MediatorExtraData(AdSdk.MAX, maxAdView, AdFormat.BANNER, adUnitId);
    }

    @Override
    public void destroy() {
        // Restores the publisher's listener on the view before base cleanup, so the view reports
        // to it directly once this wrapper is gone.
        if (adReference != null && adReference.get() != null) {
            adReference.get().setListener(wrappedListener);
        }
        super.destroy();
    }
}
