/*
 * Sits between an InMobi banner and the app's listener so banner events are handled here first.
 * stopInternal reads the app's listener from the banner by reflection, and startInternal installs
 * innerListener in its place. Each innerListener callback does its own work and then forwards the
 * event to the captured listener. On fetch success it builds a network adapter for the ad, and
 * later load and dismiss events go to that adapter's handler. destroy puts the captured listener
 * back on the banner. If startInternal runs without a prior capture, the app gets no callbacks.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.Map;

public class InMobiBannerAdapter extends BaseAdHolder<InMobiBanner> {

    /**
     * The app's listener as captured from the banner; while it is null, innerListener handles
     * events but forwards nothing.
     */
    public BannerAdEventListener bannerListener = null;

    public InMobiBannerAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        resetState();
    }


    @Override
    public void stopInternal() {
        // Reads the listener currently set on the banner so it can still be called after
        // innerListener replaces it.
        bannerListener = ReflectionUtils.resolveListener(AdObjectType.INMOBI_BANNER_LISTENER, BannerAdEventListener.class, adReference.get(), 3);
    }

    @Override
    public void startInternal() {
        if (adReference != null && adReference.get() != null) {
            // From here on the banner reports only to innerListener, so the app's callbacks depend
            // on bannerListener having been captured first.
            adReference.get().setListener(innerListener);
        }
    }

    /**
     * Every override calls the default implementation first and then forwards to bannerListener
     * when present, so this code always handles an event before the app sees it.
     */
    public final BannerAdEventListener innerListener = new BannerAdEventListener() {

        @Override
        public void onAdLoadSucceeded(@NonNull InMobiBanner inMobiBanner, @NonNull AdMetaInfo adMetaInfo) {
            super.onAdLoadSucceeded(inMobiBanner, adMetaInfo);
            if (bannerListener != null) {
                bannerListener.onAdLoadSucceeded(inMobiBanner, adMetaInfo);
            }
        }

        @Override
        public void onAdDismissed(@NonNull InMobiBanner inMobiBanner) {
            super.onAdDismissed(inMobiBanner);
            // adNetworkHandler is assigned only in onAdFetchSuccessful, so a dismissal before any
            // successful fetch is not reported as completed.
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdCompleted();
            }
            if (bannerListener != null) {
                bannerListener.onAdDismissed(inMobiBanner);
            }
        }

        @Override
        public void onAdDisplayed(@NonNull InMobiBanner inMobiBanner) {
            super.onAdDisplayed(inMobiBanner);
            if (bannerListener != null) {
                bannerListener.onAdDisplayed(inMobiBanner);
            }
        }

        @Override
        public void onAdFetchFailed(@NonNull InMobiBanner inMobiBanner, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onAdFetchFailed(inMobiBanner, inMobiAdRequestStatus);
            if (bannerListener != null) {
                bannerListener.onAdFetchFailed(inMobiBanner, inMobiAdRequestStatus);
            }
        }

        @Override
        public void onRequestPayloadCreated(byte[] payload) {
            super.onRequestPayloadCreated(payload);
            if (bannerListener != null) {
                bannerListener.onRequestPayloadCreated(payload);
            }
        }

        @Override
        public void onRequestPayloadCreationFailed(@NonNull InMobiAdRequestStatus status) {
            super.onRequestPayloadCreationFailed(status);
            if (bannerListener != null) {
                bannerListener.onRequestPayloadCreationFailed(status);
            }
        }

        @Override
        public void onRewardsUnlocked(@NonNull InMobiBanner inMobiBanner, Map<Object, Object> map) {
            super.onRewardsUnlocked(inMobiBanner, map);
            if (bannerListener != null) {
                bannerListener.onRewardsUnlocked(inMobiBanner, map);
            }
        }

        @Override
        public void onUserLeftApplication(@NonNull InMobiBanner inMobiBanner) {
            super.onUserLeftApplication(inMobiBanner);
            if (bannerListener != null) {
                bannerListener.onUserLeftApplication(inMobiBanner);
            }
        }

        @Override
        public void onAdImpression(@NonNull InMobiBanner inMobiBanner) {
            super.onAdImpression(inMobiBanner);
            if (bannerListener != null) {
                bannerListener.onAdImpression(inMobiBanner);
            }
        }

        @Override
        public void onAdLoadFailed(@NonNull InMobiBanner inMobiBanner, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onAdLoadFailed(inMobiBanner, inMobiAdRequestStatus);
            if (bannerListener != null) {
                bannerListener.onAdLoadFailed(inMobiBanner, inMobiAdRequestStatus);
            }
        }

        @Override
        public void onAdClicked(@NonNull InMobiBanner inMobiBanner, Map<Object, Object> map) {
            super.onAdClicked(inMobiBanner, map);
            if (bannerListener != null) {
                bannerListener.onAdClicked(inMobiBanner, map);
            }
        }

        @Override
        public void onAdFetchSuccessful(@NonNull InMobiBanner inMobiBanner, @NonNull AdMetaInfo adMetaInfo) {
            super.onAdFetchSuccessful(inMobiBanner, adMetaInfo);
            // Per-ad state is reset before a new adapter is built for this fetch.
            reset();
            // Example: bid info {"buyerName":"X"} gives marker X; missing bid info or a missing
            // buyerName falls back to the InMobi SDK name.
            final String marker = adMetaInfo.getBidInfo() != null ? adMetaInfo.getBidInfo().optString("buyerName", AdSdk.INMOBI.getName()) : AdSdk.INMOBI.getName();
            // The creative id becomes the event's ad marker through createAdInfo, and the adapter
            // is built for the banner held in adReference.
            final AdapterBase2 adaptersed = AdAdapterFactory.INSTANCE.createAdapter(createRequest(adReference.get(), createAdInfo(adReference.get(), adMetaInfo.getCreativeID(), adMetaInfo), marker));
            // When this returns true the method exits after telling the app, so only its
            // bannerListener hears about this fetch.
            if (reportMissingMediation(adaptersed, AdFormat.BANNER)) {
                if (bannerListener != null) {
                    bannerListener.onAdFetchSuccessful(inMobiBanner, adMetaInfo);
                }
                return;
            }
            adNetworkHandler = adaptersed.getAdListener();
            if (adNetworkHandler != null) {
                // The new handler is told about the load before the app's listener is called.
                adNetworkHandler.onAdLoaded(adaptersed.getAdObject());
            }
            if (bannerListener != null) {
                bannerListener.onAdFetchSuccessful(inMobiBanner, adMetaInfo);
            }
        }
    };

    @NonNull
    public MediatorExtraData createAdInfo(InMobiBanner banner, String sessionId, Object extra) {
        MediatorExtraData event = new MediatorExtraData(AdSdk.INMOBI, banner, AdFormat.BANNER);
        event.setAdMarker(sessionId);
        return event;
    }

    @Override
    @Nullable
    public Object loadAdObject() {
        // Always null; the banner is reached through adReference instead.
        return null;
    }

    @Override
    public void destroy() {
        // The captured listener goes back on the banner before base teardown, so the banner stops
        // calling innerListener; if none was captured, null is passed.
        if (adReference != null && adReference.get() != null) {
            adReference.get().setListener(bannerListener);
        }
        super.destroy();
        bannerListener = null;
    }
}
