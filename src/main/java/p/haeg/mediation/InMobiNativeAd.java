/*
 * Adapts a native ad from the AdSdk.INMOBI network to the AdAdapter2 contract. The constructor
 * keeps the ad object weakly and builds a BannerAdData from that network's native adapter config;
 * most getters then read either that wrapper or the MediatorExtraData passed in. onAdLoaded hands
 * a weak reference to the wrapper, and release tears down the wrapper, the extra data and the
 * reference, after which adRef is null.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class InMobiNativeAd extends AdAdapter2 {

    /**
     * Not final because release sets it to null; onAdLoaded then falls back to wrapping the object
     * it is given.
     */
    public WeakReference<Object> adRef;
    public final MediatorExtraData adData;
    public final BannerAdData nativeAdWrapper;

    public InMobiNativeAd(@NonNull Object adObject, @NonNull MediatorExtraData adData) {
        this.adRef = new WeakReference<>(adObject);
        this.adData = adData;
        // The cast requires the config manager to return a NativeObjectConfig for this network and
        // format; otherwise the constructor throws ClassCastException.
        this.nativeAdWrapper = new BannerAdData((NativeObjectConfig) AdConfigManager.getInstance().getAdapter(AdSdk.INMOBI, AdFormat.NATIVE), adData.getAdSdk(), AdFormat.NATIVE, AdObjectType.INMOBI_NATIVE_JSON);
    }

    @Override
    public @NonNull AdSdk getAdSdk() {
        return AdSdk.INMOBI;
    }

    @Override
    public void stop() {
        nativeAdWrapper.clear();
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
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
    public String getAdSessionId() {
        return nativeAdWrapper.getPubContent();
    }

    @Nullable
    @Override
    public String getRequestId() {
        return nativeAdWrapper.getImpressionId();
    }

    @Nullable
    @Override
    public String getAdMarkup() {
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
        if (adRef != null) {
            // The constructor's reference is preferred over the argument, so the object passed in
            // is only used once release has nulled adRef.
            nativeAdWrapper.setRef(adRef);
        } else {
            nativeAdWrapper.setRef(new WeakReference<>(adObject));
        }
    }

    @NonNull
    @Override
    public String getAdId(@Nullable Object adExtraParameter) {
        return nativeAdWrapper.getCreativeId();
    }

    @Override
    public void release() {
        // Call at most once: afterwards adRef is null, so a second call would fail at
        // adRef.clear().
        nativeAdWrapper.reset();
        adData.clearAll();
        adRef.clear();
        adRef = null;
    }

    @Nullable
    @Override
    public String getAdMediaId() {
        return null;
    }

    @Override
    public void startMonitoring() {
    }
}
