/*
 * Sits between a Vungle banner, interstitial or rewarded ad and the app's BaseAdListener taken from
 * the mediation params: loadAdObject hands out its own listener. On each load it builds the Vungle
 * handler through AdAdapterFactory and passes it the loaded ad, then tells the app; the start, click
 * and end of the ad reach the handler before the app hears of them.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.vungle.ads.BaseAd;
import com.vungle.ads.BaseAdListener;
import com.vungle.ads.VungleError;

/**
 * Only callbacks that reach vungleListener get to the Vungle handler, so the object returned by
 * loadAdObject has to be the listener the app gives the Vungle ad.
 */
public class VungleAdHolder extends BaseAdHolder<BaseAd> {

    /**
     * The value comes from a cast of the params' listener. A null listener stays null, which is
     * why every callback checks it. A listener of any other type makes the constructor throw
     * ClassCastException.
     */
    public final BaseAdListener appListener;

    public VungleAdHolder(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        appListener = (BaseAdListener) mediationParams.getListener();
        resetState();
    }

    /**
     * The anonymous listener reads appListener and adNetworkHandler from the holder at each
     * callback, not when it is built. So it sees the appListener that the constructor assigns
     * after this field is initialised.
     */
    public final BaseAdListener vungleListener = new BaseAdListener() {
        @Override
        public void onAdLoaded(BaseAd ad) {
            // reset() runs before the new adapter is built, so each load starts again before
            // currentMediation is replaced.
            reset();
            currentMediation = AdAdapterFactory.INSTANCE.createAdapter(createRequest(ad, createAdInfo(ad, null, null), ad.placementId));
            // The handler is taken only when reportMissingMediation returns false. Either way the
            // app still gets onAdLoaded below, after the handler.
            if (!reportMissingMediation(currentMediation, adFormat)) {
                adNetworkHandler = currentMediation.getAdListener();
                if (adNetworkHandler != null) adNetworkHandler.onAdLoaded(currentMediation.getAdObject());
            }
            if (appListener != null) appListener.onAdLoaded(ad);
        }

        @Override
        public void onAdStart(BaseAd ad) {
            // Vungle's start reaches the handler as onAdPrepared. As with click and end, the
            // handler hears first and the app second.
            if (adNetworkHandler != null) adNetworkHandler.onAdPrepared(ad);
            if (appListener != null) appListener.onAdStart(ad);
        }

        @Override
        public void onAdClicked(BaseAd ad) {
            if (adNetworkHandler != null) adNetworkHandler.onAdClicked();
            if (appListener != null) appListener.onAdClicked(ad);
        }

        @Override
        public void onAdEnd(BaseAd ad) {
            if (adNetworkHandler != null) adNetworkHandler.onAdClosed();
            if (appListener != null) appListener.onAdEnd(ad);
        }

        // Load and play failures, impressions and leaving the app go to the app only, and the
        // handler is not told of them.
        @Override
        public void onAdFailedToLoad(BaseAd ad, VungleError error) {
            if (appListener != null) appListener.onAdFailedToLoad(ad, error);
        }

        @Override
        public void onAdFailedToPlay(BaseAd ad, VungleError error) {
            if (appListener != null) appListener.onAdFailedToPlay(ad, error);
        }

        @Override
        public void onAdImpression(BaseAd ad) {
            if (appListener != null) appListener.onAdImpression(ad);
        }

        @Override
        public void onAdLeftApplication(BaseAd ad) {
            if (appListener != null) appListener.onAdLeftApplication(ad);
        }
    };

    @Nullable
    @Override
    public Object loadAdObject() {
        return vungleListener;
    }

    @NonNull
    @Override
    public MediatorExtraData createAdInfo(BaseAd ad, @Nullable String name, @Nullable Object extra) {
        // The name and extra arguments are ignored. The placement id serves as both the data's id
        // and its ad unit.
        MediatorExtraData data = new MediatorExtraData(AdSdk.VUNGLE, ad, adFormat, ad.placementId);
        data.setAdUnitId(ad.placementId);
        data.setAdNetworkSdk(AdSdk.VUNGLE);
        return data;
    }

    @Override
    public void stopInternal() {
    }

    @Override
    public void startInternal() {
    }
}
