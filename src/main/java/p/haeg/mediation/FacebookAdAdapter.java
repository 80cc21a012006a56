/*
 * Wraps one interstitial ad object as an AdTypeProvider. Its values come from a
 * FacebookNativeAdData controller, created here for the interstitial JSON object type, and from
 * the mediator data in adInfo. Unlike the AppLovinAdAdapter, the ad type is fixed, there is no
 * markup or request id, and the session id comes from the controller. onAdLoaded passes the ad to
 * the controller; release clears the watcher, resets the controller and wipes adInfo, and stop
 * only releases the controller.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class FacebookAdAdapter extends ActivityAdWatcher implements AdTypeProvider {

    public final FacebookNativeAdData adController;
    public final MediatorExtraData adInfo;

    public FacebookAdAdapter(Object adObject, @Nullable List<String> impressionEvents, MediatorExtraData adInfo, @Nullable EventBus eventHandler) {
        super(impressionEvents, eventHandler);
        setContainerRef(new WeakReference<>(adObject));
        this.adInfo = adInfo;
        // The controller is built from the mediator SDK in adInfo, so adInfo must be non-null when
        // the adapter is constructed.
        this.adController = new FacebookNativeAdData(adInfo.getSdk(), AdFormat.INTERSTITIAL, AdObjectType.FACEBOOK_INTERSTITIAL_JSON);
    }

    @Override
    public @NonNull
    String getAdId(@Nullable Object adObject) {
        // A marker stored by the mediator wins over the controller's id. For a null or empty
        // marker, TextUtils.isEmpty sends the call to adController.getAdId; otherwise a second
        // lookup supplies the returned value.
        String markerIfSame = adInfo.getMarkerIfSame(getSdk(), getAdSdk());
        return TextUtils.isEmpty(markerIfSame)
                ? adController.getAdId() : adInfo.getMarkerIfSame(getSdk(), getAdSdk());
    }

    @Override
    public @Nullable
    String getRequestId() {
        return null;
    }

    @Override
    public @Nullable
    String getAdSessionId() {
        return adController.getSessionId();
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
    public @Nullable
    AdFormatType getAdType() {
        // Fixed to the interstitial JSON type regardless of the ad object.
        return AdFormatType.INTERSTITIAL_AD_JSON;
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return null;
    }

    @Nullable
    @Override
    public String getAdMediaId() {
        return adInfo.getNetworkId();
    }

    @NonNull
    @Override
    public AdSize getAdFormatInfo() {
        return adInfo.getSize(AdFormat.INTERSTITIAL);
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return adInfo.getSdk();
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
        // Fixed network constant; getSdk reports the mediator instead.
        return AdSdk.FACEBOOK;
    }

    @Override
    public void stop() {
        adController.onDestroy();
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        adController.setRef(new WeakReference<>(adObject));
    }
}
