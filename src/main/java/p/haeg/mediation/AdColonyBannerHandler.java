/*
 * Sits between AdColony banner loading and the publisher's own listener. loadAdObject hands out an
 * internal AdColonyAdViewListener that forwards every callback to the listener taken from the
 * mediation params. On a fill, it stores the view in the wrapper, refreshes state and builds an
 * AdColonyBannerListener. Closing the ad then reports completion to that handler.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.adcolony.banner.AdColonyBannerWrapper;

public class AdColonyBannerHandler extends BaseAdHolder<AdColonyBannerWrapper> {

    public final AdColonyAdViewListener adColonyListener;

    public AdColonyBannerHandler(@NonNull MediationParams data) {
        super(data);
        // The publisher's listener, cast from the params; it may be null, and every forward checks
        // for that.
        adColonyListener = (AdColonyAdViewListener) data.getAdListener();
        resetState();
    }

    @Nullable
    @Override
    public Object loadAdObject() {
        // Callers get the wrapping listener rather than an ad, so AdColony callbacks reach this
        // class first.
        return listener12;
    }

    public final AdColonyAdViewListener listener12 = new AdColonyAdViewListener() {
        @Override
        public void onClicked(AdColonyAdView ad) {
            super.onClicked(ad);
            if (adColonyListener != null) adColonyListener.onClicked(ad);
        }

        @Override
        public void onClosed(AdColonyAdView ad) {
            super.onClosed(ad);
            // The handler exists only after a fill, so a close before any fill skips the
            // completion report.
            if (adNetworkHandler != null)
                adNetworkHandler.onAdCompleted();
            if (adColonyListener != null) adColonyListener.onClosed(ad);
        }

        @Override
        public void onLeftApplication(AdColonyAdView ad) {
            super.onLeftApplication(ad);
            if (adColonyListener != null) adColonyListener.onLeftApplication(ad);
        }

        @Override
        public void onOpened(AdColonyAdView ad) {
            super.onOpened(ad);
            if (adColonyListener != null) adColonyListener.onOpened(ad);
        }

        @Override
        public void onRequestFilled(AdColonyAdView view) {
            // The view must be stored first, because createAdInfo below reads the zone id from it;
            // the wrapper must still be reachable through adReference.
            adReference.get().setAdColonyAdView(view);
            reset();
            AdNetworkParams params = new AdNetworkParams(
                    eventReporter,
                    createAdInfo(adReference.get(), null, null),
                    view,
                    eventBus,
                    listener,
                    null,
                    inAppBidding
            );
            params.setContainer(adReference.get().getContainer());
            // Each fill builds a new handler and replaces any earlier one.
            adNetworkHandler = new AdColonyBannerListener(params);
            if (adNetworkHandler != null) adNetworkHandler.onAdLoaded(view);
            // The publisher hears of the fill only after the handler has processed it.
            if (adColonyListener != null) adColonyListener.onRequestFilled(view);
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);
            if (adColonyListener != null) adColonyListener.onRequestNotFilled(zone);
        }
    };


    @NonNull
    public MediatorExtraData createAdInfo(AdColonyBannerWrapper object, String json, Object object3) {
        // json and object3 are ignored; the placement is the AdColony view's zone id.
        return new MediatorExtraData(AdSdk.ADCOLONY, object.getContainer(), AdFormat.BANNER, object.getAdColonyAdView().getZoneId());
    }

    @Override
    public void stopInternal() {
    }

    @Override
    public void startInternal() {
    }
}
