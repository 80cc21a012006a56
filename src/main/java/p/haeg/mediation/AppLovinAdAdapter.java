/*
 * Adapts one interstitial ad loaded through a mediator into the AdTypeProvider view that reporting
 * code reads. Two objects hold all of its data. adController, an AppLovinAdResponse, supplies the
 * request id, markup, ad id and watch state. adInfo, a MediatorExtraData, supplies the placement,
 * network id, size and mediator SDK. onAdLoaded hands the ad object to adController; release
 * clears the watcher state before resetting adController and wiping adInfo, while stop only
 * releases adController.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class AppLovinAdAdapter extends ActivityAdWatcher implements AdTypeProvider {
    public final AppLovinAdResponse adController;
    public final MediatorExtraData adInfo;
    public final AdFormatType adJsonType;

    public AppLovinAdAdapter(@Nullable Object adObject, @Nullable List<String> impressionEvents, @NonNull MediatorExtraData adInfo, @Nullable AdFormatType adType, @NonNull AppLovinAdResponse adController, @Nullable EventBus eventHandler) {
        super(impressionEvents, eventHandler);
        // The ad object is held weakly, so this reference does not keep the ad alive once the host
        // drops it.
        setContainerRef(new WeakReference<>(adObject));
        this.adInfo = adInfo;
        this.adJsonType = adType;
        this.adController = adController;
    }

    @Override
    @Nullable
    public String getRequestId() {
        return adController.getXml();
    }

    @Override
    @Nullable
    public String getAdSessionId() {
        // No session id exists for this ad type, so this always returns null and callers must
        // handle it.
        return null;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adInfo.getPlacement();
    }

    @Nullable
    @Override
    public AdDataHolder getAdInfo() {
        return adController;
    }

    @Override
    public AdFormatType getAdType() {
        return adJsonType;
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return adController.getSessionId();
    }

    @Nullable
    @Override
    public String getAdMediaId() {
        return adInfo.getNetworkId();
    }

    @NonNull
    @Override
    public AdSize getAdFormatInfo() {
        // The size is always looked up for the interstitial format, whatever adJsonType holds.
        return adInfo.getSize(AdFormat.INTERSTITIAL);
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return adInfo.getSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        adController.setRef(new WeakReference<>(adObject));
    }

    @Nullable
    @Override
    public String getAdId(@Nullable Object adObject) {
        return adController.getAdId();
    }

    @Override
    public AdContentType getWatchState() {
        return adController.getType();
    }

    @Override
    public void release() {
        super.release();
        adController.clear();
        adInfo.clearAll();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        // Returns a fixed network constant, unlike getSdk, which reports the mediator recorded in
        // adInfo.
        return AdSdk.APPLOVIN;
    }

    @Override
    public void stop() {
        adController.onDestroy();
    }
}
