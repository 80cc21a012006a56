/*
 * Intercepts Mintegral rewarded video callbacks. startInternal sets its own videoListener on the
 * handler, and every callback is forwarded to rewardListener, the listener located on the handler
 * by reflection in stopInternal. A load success builds a fresh MintegralRewardedAdapter2 and
 * reports the load to it. Show, click and close are also reported to that handler before
 * forwarding, and destroy puts the captured listener back on the handler.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

public class MintegralRewardedAdapter3 extends BaseAdHolder<MBRewardVideoHandler> {

    /**
     * Null until stopInternal finds a listener; every callback checks for null, so when none is
     * found events are seen here but not forwarded.
     */
    public RewardVideoListener rewardListener = null;

    public MintegralRewardedAdapter3(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        resetState();
    }

    @Nullable
    @Override
    public Object loadAdObject() {
        return null;
    }

    @Override
    public void stopInternal() {
        // Reads the listener currently set on the handler so its callbacks can be forwarded
        rewardListener = ReflectionUtils.findObject(AdObjectType.MINTEGRAL_REWARDED_LISTENER_OBJECT, RewardVideoListener.class, adReference.get(), 3);
    }

    @Override
    public void startInternal() {
        // Skipped when the weak reference is unset or its handler was already collected.
        if (adReference != null && adReference.get() != null) {
            adReference.get().setRewardVideoListener(videoListener);
        }
    }

    public final RewardVideoListener videoListener = new RewardVideoListener() {

        @Override
        public void onLoadSuccess(MBridgeIds mBridgeIds) {
            // reset runs before a new handler is built, so each load success gets a fresh
            // MintegralRewardedAdapter2 bound to the current handler with no auction id.
            reset();
            adNetworkHandler = new MintegralRewardedAdapter2(new AdNetworkParams(eventReporter, createAdInfo(adReference.get(), null, null), adReference.get(), eventBus, listener, null, inAppBidding));
            adNetworkHandler.onAdLoaded(adReference.get());
            if (rewardListener != null) {
                rewardListener.onLoadSuccess(mBridgeIds);
            }
        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
            if (rewardListener != null) {
                rewardListener.onVideoLoadSuccess(mBridgeIds);
            }
        }

        @Override
        public void onVideoLoadFail(MBridgeIds mBridgeIds, String s) {
            if (rewardListener != null) {
                rewardListener.onVideoLoadFail(mBridgeIds, s);
            }
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            // adNetworkHandler is null until the first load success, so a show, close or click
            // before then is only forwarded.
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdPrepared(adReference.get());
            }

            if (rewardListener != null) {
                rewardListener.onAdShow(mBridgeIds);
            }
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClosed();
            }
            if (rewardListener != null) {
                rewardListener.onAdClose(mBridgeIds, rewardInfo);
            }
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String s) {
            if (rewardListener != null) {
                rewardListener.onShowFail(mBridgeIds, s);
            }
        }

        @Override
        public void onVideoAdClicked(MBridgeIds mBridgeIds) {
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClicked();
            }
            if (rewardListener != null) {
                rewardListener.onVideoAdClicked(mBridgeIds);
            }
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            if (rewardListener != null) {
                rewardListener.onVideoComplete(mBridgeIds);
            }
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            if (rewardListener != null) {
                rewardListener.onEndcardShow(mBridgeIds);
            }
        }
    };

    @Override
    public void destroy() {
        if (adReference != null && adReference.get() != null) {
            // Restores the captured listener before super.destroy and before the field is cleared,
            // so the handler stops calling videoListener; if nothing was captured this sets null.
            adReference.get().setRewardVideoListener(rewardListener);
        }
        super.destroy();
        rewardListener = null;
    }

    @NonNull
    public MediatorExtraData createAdInfo(MBRewardVideoHandler rewardVideoHandler, String auctionId, Object extraObj) {
        MediatorExtraData mediatorExtraData = new MediatorExtraData(AdSdk.MINTEGRAL, rewardVideoHandler, AdFormat.REWARDED);
        // The auction id becomes the ad marker; from onLoadSuccess it is always null.
        mediatorExtraData.setAdMarker(auctionId);
        return mediatorExtraData;
    }
}
