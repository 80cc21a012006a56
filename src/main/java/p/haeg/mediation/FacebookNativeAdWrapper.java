/*
 * Represents a Facebook native ad as a format adapter. Placement, network id, SDK type and size
 * come from the MediatorExtraData. A FacebookNativeAdData created in the constructor supplies the
 * request id, the adapter version and the weakly held ad object. startAd starts that data holder
 * and release destroys it and clears the extra data. Show, pause, container view, network name and
 * creative id return nothing.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FacebookNativeAdWrapper extends AdAdapter2 {

    public final MediatorExtraData adData;
    public final FacebookNativeAdData nativeAdWrapper;

    public FacebookNativeAdWrapper(MediatorExtraData adData) {
        this.adData = adData;
        // adData must be non-null, since its SDK is read here; the holder is set up for the native
        // format and the Facebook native JSON object type.
        this.nativeAdWrapper = new FacebookNativeAdData(adData.getSdk(), AdFormat.NATIVE, AdObjectType.FACEBOOK_NATIVE_JSON);
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FACEBOOK;
    }

    @Override
    public void startMonitoring() {
        nativeAdWrapper.loadAdapter();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adData.getPlacement();
    }

    @Nullable
    @Override
    public AdDataHolder getAdInfo() {
        return nativeAdWrapper;
    }

    @Override
    public AdFormatType getAdType() {
        return AdFormatType.NATIVE_AD;
    }

    @Nullable
    @Override
    public String getRequestId() {
        // The placement id is the holder's request id, not the extra data's placement, which
        // getAdUnitId returns instead.
        return nativeAdWrapper.getRequestId();
    }

    @NonNull
    @Override
    public String getAdId(@Nullable Object adObject) {
        return nativeAdWrapper.getVersion();
    }

    @Nullable
    @Override
    public String getAdSessionId() {
        return null;
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return null;
    }

    @Nullable
    @Override
    public String getAdMediaId() {
        return adData.getNetworkId();
    }

    @NonNull
    @Override
    public AdSize getAdFormatInfo() {
        return adData.getSize(AdFormat.NATIVE);
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return adData.getSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        // Stored weakly, so the holder does not keep the native ad alive.
        nativeAdWrapper.setRef(new WeakReference<>(adObject));
    }

    @Override
    public void onActivityChanged(Activity activity) {
    }

    @Override
    public void stop() {
    }

    @Override
    @Nullable
    public ViewGroup getContainer() {
        return null;
    }

    @Override
    public void release() {
        // No null checks are needed, because both fields are always set by the constructor; the
        // holder is destroyed before the extra data is cleared.
        nativeAdWrapper.onDestroy();
        adData.clearAll();
    }
}
