/*
 * Intercepts Facebook rewarded-video callbacks so the ad can be tracked while the app's own
 * listener still gets every event. The SDK is handed adListener, which both getAdObject and
 * loadAdObject return, instead of the app's listener. Each callback is passed on to
 * delegateListener, the listener taken from the mediation params. Load, click, impression and
 * close also drive adNetworkHandler, which is created only once the tracked ad instance reports
 * onAdLoaded. destroy drops the delegate, after which callbacks are still received but no longer
 * reach the app.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.S2SRewardedVideoAdListener;

public class FacebookRewardedAdapter2 extends BaseAdHolder<RewardedVideoAd> {

    public S2SRewardedVideoAdListener delegateListener;

    public FacebookRewardedAdapter2(@NonNull MediationParams params) {
        super(params);
        // The cast requires params.getAdListener() to be an S2SRewardedVideoAdListener; any other
        // listener type fails here with a ClassCastException during construction.
        delegateListener = (S2SRewardedVideoAdListener) params.getAdListener();
    }

    @Override
    public void startInternal() {

    }

    @Override
    public void stopInternal() {

    }

    @Override
    @Nullable
    public Object getAdObject() {
        // Returns the intercepting listener, not an ad instance.
        return adListener;
    }

    @Override
    @Nullable
    public Object loadAdObject() {
        return getAdObject();
    }

    @NonNull
    public MediatorExtraData createAdInfo(RewardedVideoAd rewardedAd, String bidResponseMeta, Object json) {
        // bidResponseMeta and json are ignored; the placement id is read from the loaded ad
        // itself.
        return new MediatorExtraData(AdSdk.FACEBOOK, rewardedAd,
                AdFormat.REWARDED, rewardedAd.getPlacementId());
    }

    @Override
    public void destroy() {
        super.destroy();
        // Nulling the delegate stops forwarding; every callback below checks it for null first.
        this.delegateListener = null;
    }

    public final S2SRewardedVideoAdListener adListener = new S2SRewardedVideoAdListener() {
        @Override
        public void onAdClicked(Ad ad) {
            // adNetworkHandler stays null until the first tracked onAdLoaded, so a click before
            // that is only forwarded to the app.
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClicked();
            }
            if (delegateListener != null) {
                delegateListener.onAdClicked(ad);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Only react to the ad instance this holder is tracking
            if (adReference.get() == ad) {
                // Resets holder state before a new handler is built, so a reload of the same ad
                // starts fresh.
                reset();
                RewardedVideoAd rewardedAd = (RewardedVideoAd) adReference.get();
                AdNetworkParams adNetworkParams = new AdNetworkParams(
                        eventReporter,
                        createAdInfo(
                                rewardedAd,
                                null,
                                null
                        ),
                        adReference.get(),
                        eventBus,
                        listener,
                        null,
                        inAppBidding
                );
                // Replaces any earlier handler, so the last tracked load is the one later click,
                // impression and close events report to.
                adNetworkHandler = new FacebookAdHolder(adNetworkParams);
                adNetworkHandler.onAdLoaded(adReference.get());
            }
            // The app hears about every load, including ads that are not the tracked instance.
            if (delegateListener != null) {
                delegateListener.onAdLoaded(ad);
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Errors do not touch adNetworkHandler and are only passed on to the app.
            if (delegateListener != null) {
                delegateListener.onError(ad, adError);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (adNetworkHandler != null) {
                // An impression is reported to the handler as onAdPrepared, with the ad attached.
                adNetworkHandler.onAdPrepared(ad);
            }
            if (delegateListener != null) {
                delegateListener.onLoggingImpression(ad);
            }
        }

        @Override
        public void onRewardServerFailed() {
            if (delegateListener != null) {
                delegateListener.onRewardServerFailed();
            }
        }

        @Override
        public void onRewardServerSuccess() {
            if (delegateListener != null) {
                delegateListener.onRewardServerSuccess();
            }
        }

        @Override
        public void onRewardedVideoClosed() {
            if (adNetworkHandler != null) {
                // Close is the last handler event here; onRewardedVideoCompleted and the
                // reward-server results go only to the app.
                adNetworkHandler.onAdClosed();
            }
            if (delegateListener != null) {
                delegateListener.onRewardedVideoClosed();
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            if (delegateListener != null) {
                delegateListener.onRewardedVideoCompleted();
            }
        }
    };
}
