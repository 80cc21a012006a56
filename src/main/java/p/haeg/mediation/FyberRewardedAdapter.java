/*
 * Puts its own Fyber RewardedListener in front of the app's listener, which is taken from the
 * mediation params. loadAdObject hands out this wrapper, and every callback is forwarded to the
 * app's listener when one is set. onAvailable resets state, builds mediator data for the Fyber
 * rewarded ad in adReference, creates a loader through FyberLoaderFactory and reports the load to
 * it. onShow, onHide and onClick are also passed to that loader as prepared, closed and clicked
 * events; the other callbacks only forward.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.fyber.rewarded.FyberRewardedAd;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.rewarded.RewardedListener;

public class FyberRewardedAdapter extends BaseAdHolder<FyberRewardedAd> {

    public final RewardedListener fyberListener;

    /**
     * Same loader as adNetworkHandler. It is null until the first onAvailable, and null again if
     * the factory returns no loader, so each use checks for null.
     */
    public AdAdapterListener rewardedAdapter;

    public FyberRewardedAdapter(@NonNull MediationParams params) {
        super(params);
        // The app's listener; each callback checks it for null before forwarding.
        this.fyberListener = (RewardedListener) params.getAdListener();
        resetState();
    }

    public final RewardedListener rewardedListener = new RewardedListener() {

        @Override
        public void onAvailable(@NonNull String networkName) {
            reset();
            FyberRewardedAd rewardedAd = (FyberRewardedAd) adReference.get();
            MediatorExtraData extraData = createAdInfo(rewardedAd, null, null);
            // The creative ID is set to the network name reported by Fyber.
            extraData.setCreativeId(networkName);

            AdNetworkParams adNetworkParams = new AdNetworkParams(eventReporter, extraData, adReference, eventBus, listener, null, inAppBidding);
            adNetworkHandler = new FyberLoaderFactory().createLoader(adNetworkParams);
            rewardedAdapter = adNetworkHandler;

            if (adNetworkHandler != null) {
                // The loader learns of the load before the app's onAvailable is called.
                adNetworkHandler.onAdLoaded(adReference.get());
            }

            if (fyberListener != null) {
                fyberListener.onAvailable(networkName);
            }
        }

        @Override
        public void onHide(@NonNull String networkName) {
            if (rewardedAdapter != null) {
                rewardedAdapter.onAdClosed();
            }
            if (fyberListener != null) {
                fyberListener.onHide(networkName);
            }
        }

        @Override
        public void onShow(@NonNull String networkName, @NonNull ImpressionData impressionData) {
            // markReleased runs before the loader sees the show, and onAdPrepared receives null as
            // the partner ad.
            eventReporter.markReleased();
            AdUtils.runSafely(() -> {
                if (rewardedAdapter != null) {
                    rewardedAdapter.onAdPrepared(null);
                }
            });
            if (fyberListener != null) {
                fyberListener.onShow(networkName, impressionData);
            }
        }

        @Override
        public void onShowFailure(@NonNull String networkName, @NonNull ImpressionData impressionData) {
            if (fyberListener != null) {
                fyberListener.onShowFailure(networkName, impressionData);
            }
        }

        @Override
        public void onRequestStart(@NonNull String networkName, @NonNull String impressionId) {
            if (fyberListener != null) {
                fyberListener.onRequestStart(networkName, impressionId);
            }
        }

        @Override
        public void onCompletion(@NonNull String networkName, boolean userRewarded) {
            if (fyberListener != null) {
                fyberListener.onCompletion(networkName, userRewarded);
            }
        }

        @Override
        public void onUnavailable(@NonNull String networkName) {
            if (fyberListener != null) {
                fyberListener.onUnavailable(networkName);
            }
        }

        @Override
        public void onClick(@NonNull String networkName) {
            if (rewardedAdapter != null) {
                rewardedAdapter.onAdClicked();
            }
            if (fyberListener != null) {
                fyberListener.onClick(networkName);
            }
        }
    };

    @NonNull
    public MediatorExtraData createAdInfo(FyberRewardedAd rewardedAd, String adUnit, Object adObject) {
        // Uses the ad's placement ID when building the data; adUnit is then written as the ad unit
        // ID, which is null when called from onAvailable.
        MediatorExtraData extraData = new MediatorExtraData(AdSdk.FYBER, rewardedAd, AdFormat.REWARDED, rewardedAd.getPlacementId());
        extraData.setAdUnitId(adUnit);
        return extraData;
    }

    /**
     * Both lifecycle hooks do nothing; the listener wrapper carries all the behavior.
     */
    @Override
    public void startInternal() {

    }

    @Override
    public void stopInternal() {
    }

    @Nullable
    @Override
    public Object loadAdObject() {
        // Returns the wrapper listener in place of an ad object.
        return rewardedListener;
    }

}
