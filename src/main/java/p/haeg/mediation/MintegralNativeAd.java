/*
 * Adapts a native ad from the AdSdk.MINTEGRAL network to the AdAdapter2 contract, tracking it
 * through an ImpressionTracker built from that network's native config. The constructor keeps the
 * ad object weakly; onAdLoaded passes the loaded object to the tracker, and the getters read the
 * tracker or the MediatorExtraData. release detaches the hierarchy listener when the ad object is
 * a ViewGroup, then clears the reference, the tracker and the extra data.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class MintegralNativeAd extends AdAdapter2 {

    /**
     * Final, so release clears it but never nulls it, and later calls still find a reference whose
     * get() returns null.
     */
    public final WeakReference<Object> adRef;
    public final ImpressionTracker nativeAdWrapper;
    public final MediatorExtraData adData;

    public MintegralNativeAd(Object adObject, MediatorExtraData adData) {
        super();
        adRef = new WeakReference<>(adObject);
        this.adData = adData;
        // The cast requires the config manager to return a MintegralNativeConfig for this network
        // and format, else ClassCastException.
        this.nativeAdWrapper = new ImpressionTracker((MintegralNativeConfig) AdConfigManager.getInstance().getAdapter(AdSdk.MINTEGRAL, AdFormat.NATIVE), adData.getAdSdk(), AdFormat.NATIVE, AdObjectType.MINTEGRAL_NATIVE_OBJECT);
    }

    @Override
    public @NonNull AdSdk getAdSdk() {
        return AdSdk.MINTEGRAL;
    }

    @Override
    public void stop() {
        this.nativeAdWrapper.clear();
    }

    @Nullable
    @Override
    public String getAdSessionId() {
        return null;
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        // Only an ad view that is a ViewGroup is exposed; any other view, or none, gives null.
        if (adData.getAdView() instanceof ViewGroup) {
            return (ViewGroup) adData.getAdView();
        }
        return null;
    }

    @Override
    public @NonNull String getAdUnitId() {
        return adData.getAdUnitId();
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
        // Request id and markup come from the tracker, while the media id comes from the extra
        // data's creative id.
        return nativeAdWrapper.getRequestId();
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return nativeAdWrapper.getSessionId();
    }

    @Nullable
    @Override
    public String getAdMediaId() {
        return adData.getCreativeId();
    }

    @Override
    public @NonNull AdSize getAdFormatInfo() {
        return adData.getAdSize(AdFormat.NATIVE);
    }

    @Override
    public @NonNull AdSdk getSdk() {
        return adData.getAdSdk();
    }

    @Override
    public void onActivityChanged(Activity activity) {
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        // The tracker gets a new reference to the object passed here, which may be null, not the
        // constructor's adRef.
        nativeAdWrapper.setRef(new WeakReference<>(adObject));
    }

    @Override
    public void startMonitoring() {
    }

    @Override
    public void release() {
        // The weak reference is read more than once; if the object is collected in between, the
        // instanceof check fails and nothing is detached.
        if (adRef.get() != null) {
            if (adRef.get() instanceof ViewGroup) {
                ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
            }
        }
        adRef.clear();
        nativeAdWrapper.clear();
        adData.clearAll();
    }

    @Nullable
    @Override
    public String getAdId(@Nullable Object adExtraParameter) {
        // Prefers the extra data's marker, queried with getSdk() and getAdSdk(); if that is null
        // or empty, falls back to the tracker's version.
        return !TextUtils.isEmpty(adData.getMarkerIfSame(getSdk(), getAdSdk())) ? adData.getMarkerIfSame(getSdk(), getAdSdk()) :
                nativeAdWrapper.getVersion();
    }
}
