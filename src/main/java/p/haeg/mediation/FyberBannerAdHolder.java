/*
 * Sits between the Fyber banner SDK and the app's own BannerListener. The holder hands out
 * `internalListener`, which passes each SDK callback on to the app's listener when one exists. On
 * a show, the holder first resets and builds mediator data from the wrapped banner and the shown
 * placement id. It then creates a FyberBannerListener handler from the holder's reporter,
 * reference, bus, listener and bidding flag. That handler is told the banner container loaded
 * before the app hears `onShow`. Stopping and starting do nothing.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.fyber.banner.FyberBannerWrapper;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;

public class FyberBannerAdHolder extends BaseAdHolder<FyberBannerWrapper> {

    /**
     * The app's listener, cast from the params, so a listener of another type fails at
     * construction. A null listener is allowed, and each forward checks for it.
     */
    public final BannerListener sdkListener;

    public FyberBannerAdHolder(@NonNull MediationParams params) {
        super(params);
        this.sdkListener = (BannerListener) params.getListener();
        resetState();
    }

    @Nullable
    @Override
    public Object loadAdObject() {
        // The object handed out for loading is the forwarding listener, not the app's own.
        return internalListener;
    }

    public final BannerListener internalListener = new BannerListener() {

        @Override
        public void onRequestStart(@NonNull String placementId, @NonNull String impressionId) {
            if (sdkListener != null) {
                sdkListener.onRequestStart(placementId, impressionId);
            }
        }

        @Override
        public void onLoad(@NonNull String placementId) {
            if (sdkListener != null) {
                sdkListener.onLoad(placementId);
            }
        }

        @Override
        public void onError(@NonNull String placementId, BannerError error) {
            if (sdkListener != null) {
                sdkListener.onError(placementId, error);
            }
        }

        @Override
        public void onShow(@NonNull String s, @NonNull ImpressionData impressionData) {
            // The reset runs before a new handler replaces `adNetworkHandler`.
            reset();
            MediatorExtraData adData = createAdInfo(adReference.get(), null, null);
            // The placement id from the callback replaces the one `createAdInfo` took from the
            // wrapper.
            adData.setPlacementId(s);
            adNetworkHandler = new FyberBannerListener(
                    new AdNetworkParams(
                            eventReporter,
                            adData,
                            adReference,
                            eventBus,
                            listener,
                            null,
                            inAppBidding
                    )
            );

            if (adNetworkHandler != null) {
                // The handler receives the wrapper's container, not the wrapper itself, and is
                // notified before the app.
                adNetworkHandler.onAdLoaded(adReference.get().getContainer());
            }
            if (sdkListener != null) {
                sdkListener.onShow(s, impressionData);
            }
        }

        @Override
        public void onClick(@NonNull String placementId) {
            if (sdkListener != null) {
                sdkListener.onClick(placementId);
            }
        }
    };

    @Override
    public void stopInternal() {

    }

    @Override
    public void startInternal() {

    }

    @NonNull
    public MediatorExtraData createAdInfo(FyberBannerWrapper ad, String methodName, Object ref) {
        // Needs a non-null wrapper. The method name and ref arguments are not read.
        return new MediatorExtraData(AdSdk.FYBER, ad.getContainer(), AdFormat.BANNER, ad.getPlacementId());
    }
}
