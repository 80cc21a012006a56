/*
 * Intercepts the callbacks of an MBInterstitialVideoHandler. extractListener reads the publisher's
 * existing InterstitialVideoListener from the handler by reflection, and attachListener installs
 * internalListener in its place. internalListener reports selected events to the current
 * adNetworkHandler, then forwards every callback to the saved publisher listener. Each onLoadSuccess
 * starts a fresh tracking cycle with a new MintegralAdapterObject. destroy puts the publisher's
 * listener back on the handler before base cleanup, then drops the saved reference.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class MintegralInterstitialVideoAdapter extends BaseAdHolder<MBInterstitialVideoHandler> {

    /**
     * The publisher's listener as found by extractListener. While it is null, callbacks are only
     * tracked and not forwarded.
     */
    public InterstitialVideoListener interstitialListener = null;
    public final InterstitialVideoListener internalListener;

    public MintegralInterstitialVideoAdapter(@NonNull MediationParams adParams) {
        super(adParams);
        // Forwards every callback to the publisher's original listener after tracking it
        this.internalListener = new InterstitialVideoListener() {

            @Override
            public void onAdShow(MBridgeIds mBridgeIds) {
                // Tracking happens before forwarding, so the adapter has recorded the event even
                // if the publisher's listener throws.
                if (adNetworkHandler != null) {
                    adNetworkHandler.onAdPrepared(mBridgeIds);
                }
                if (interstitialListener != null) {
                    interstitialListener.onAdShow(mBridgeIds);
                }
            }

            @Override
            public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                if (adNetworkHandler != null) {
                    adNetworkHandler.onAdClosed();
                }
                if (interstitialListener != null) {
                    interstitialListener.onAdClose(mBridgeIds, rewardInfo);
                }
            }

            @Override
            public void onVideoAdClicked(MBridgeIds mBridgeIds) {
                if (adNetworkHandler != null) {
                    adNetworkHandler.onAdClicked();
                }
                if (interstitialListener != null) {
                    interstitialListener.onVideoAdClicked(mBridgeIds);
                }
            }

            @Override
            public void onAdCloseWithIVReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                // Reward close, end card, video complete, video load and show failure events are
                // only forwarded, not tracked.
                if (interstitialListener != null) {
                    interstitialListener.onAdCloseWithIVReward(mBridgeIds, rewardInfo);
                }
            }

            @Override
            public void onEndcardShow(MBridgeIds mBridgeIds) {
                if (interstitialListener != null) {
                    interstitialListener.onEndcardShow(mBridgeIds);
                }
            }

            @Override
            public void onVideoComplete(MBridgeIds mBridgeIds) {
                if (interstitialListener != null) {
                    interstitialListener.onVideoComplete(mBridgeIds);
                }
            }

            @Override
            public void onLoadSuccess(MBridgeIds mBridgeIds) {
                // Clears the previous ad's state before building the new listener, so each load
                // gets its own tracking object.
                reset();
                // The new listener gets the shared tracker and event bus plus this adapter's
                // ahListener and inAppBidding. Its ad data carries no marker, because createAdInfo
                // receives null.
                adNetworkHandler = new MintegralAdapterObject(new AdNetworkParams(eventReporter, createAdInfo(adReference.get(), null, null), adReference.get(), eventBus, listener, null, inAppBidding));
                // The handler is reported as the loaded ad before the publisher hears of the load.
                adNetworkHandler.onAdLoaded(adReference.get());
                if (interstitialListener != null) {
                    interstitialListener.onLoadSuccess(mBridgeIds);
                }
            }

            @Override
            public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
                if (interstitialListener != null) {
                    interstitialListener.onVideoLoadSuccess(mBridgeIds);
                }
            }

            @Override
            public void onVideoLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
                if (interstitialListener != null) {
                    interstitialListener.onVideoLoadFail(mBridgeIds, errorMsg);
                }
            }

            @Override
            public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
                if (interstitialListener != null) {
                    interstitialListener.onShowFail(mBridgeIds, errorMsg);
                }
            }
        };
        resetState();
    }

    @Override
    public void stopInternal() {
        // Must run before attachListener; afterwards the handler holds internalListener, and
        // reflection would find that instead of the publisher's listener.
        this.interstitialListener = ReflectionUtils.getValue(AdObjectType.MINTEGRAL_INTERSTITIAL_OLD_LISTENER_OBJECT, InterstitialVideoListener.class, adReference.get(), 3);
    }

    @Override
    public void startInternal() {
        // Skipped when there is no reference or the handler has been collected.
        if (adReference != null && adReference.get() != null) {
            adReference.get().setInterstitialVideoListener(internalListener);
        }
    }

    @Override
    public void destroy() {
        if (adReference != null && adReference.get() != null) {
            // Restores the publisher's listener before base cleanup, so the handler stops calling
            // into this adapter. If none was saved, null is set.
            adReference.get().setInterstitialVideoListener(interstitialListener);
        }
        super.destroy();
        interstitialListener = null;
    }

    @NonNull
    public MediatorExtraData createAdInfo(MBInterstitialVideoHandler mbInterstitialVideoHandler, String adMarker, Object adId) {
        MediatorExtraData adInfo = new MediatorExtraData(AdSdk.MINTEGRAL, mbInterstitialVideoHandler, AdFormat.INTERSTITIAL);
        adInfo.setAdMarker(adMarker);
        return adInfo;
    }

    @Nullable
    @Override
    public Object loadAdObject() {
        return null;
    }


}
