/*
 * Puts this holder's own listener in front of whatever listener a Unity Ads BannerView already
 * has, passing the ad's callbacks on to that listener. startInternal installs bannerListener on
 * the referenced banner, and stopInternal stores the banner's current listener in
 * publisherListener. destroy puts publisherListener back before the base teardown runs. On each
 * load, bannerListener builds a new adapter over the loaded view and then forwards the callback.
 * Every callback except onBannerShown reaches the publisher listener.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;

public class UnityBannerAd2 extends BaseAdHolder<BannerView> {

    // Listener the banner had before ours was set; calls are forwarded to it and it is put back on destroy.
    public BannerView.IListener publisherListener = null;

    public UnityBannerAd2(@NonNull MediationParams params) {
        super(params);
        resetState();
    }

    @Override
    public void stopInternal() {
        // Reads the banner's current listener. The forwarding in bannerListener and the restore in
        // destroy both use the value stored here.
        publisherListener = adReference.get().getListener();
    }

    @Override
    public void startInternal() {
        if (adReference != null && adReference.get() != null) {
            adReference.get().setListener(bannerListener);
        }
    }

    public final BannerView.IListener bannerListener = new BannerView.IListener() {

        @Override
        public void onBannerLoaded(BannerView bannerView) {

            // reset() runs before a new adapter is created for this view. The adapter hears about
            // the load before the publisher's callback is called.
            reset();
            // No ad unit or size is passed, because createAdInfo ignores both and reads the
            // placement id from the view itself.
            adNetworkHandler = new UnityBannerAdapter(new AdNetworkParams(eventReporter, createAdInfo(bannerView, null, null), bannerView, eventBus, listener, null, inAppBidding));
            adNetworkHandler.onAdLoaded(bannerView);

            if (publisherListener != null) {
                publisherListener.onBannerLoaded(bannerView);
            }
        }

        @Override
        public void onBannerClick(BannerView bannerView) {
            if (publisherListener != null) {
                publisherListener.onBannerClick(bannerView);
            }
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
            if (publisherListener != null) {
                publisherListener.onBannerFailedToLoad(bannerView, bannerErrorInfo);
            }
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {
            if (publisherListener != null) {
                publisherListener.onBannerLeftApplication(bannerView);
            }
        }

        // Shown events are neither handled here nor forwarded to the publisher listener.
        @Override
        public void onBannerShown(BannerView bannerView) {

        }
    };

    @NonNull
    public MediatorExtraData createAdInfo(BannerView ad, String adUnit, Object adSize) {
        return new MediatorExtraData(AdSdk.UNITY, ad, AdFormat.BANNER, ad.getPlacementId());
    }

    @Nullable
    @Override
    public Object loadAdObject() {
        return null;
    }

    @Override
    public void destroy() {
        if (adReference != null && adReference.get() != null) {
            // Gives the banner back its earlier listener so it keeps reporting after this holder
            // is gone. This is null if no listener was stored.
            adReference.get().setListener(publisherListener);
        }
        super.destroy();
    }
}
