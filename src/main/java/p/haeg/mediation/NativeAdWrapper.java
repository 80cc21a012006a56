/*
 * Adapts a loaded native ad to the common ad-unit interface. Identity comes from the mediator data
 * passed in, while ad content lives in an AdDataHolder2 built for the native format. onAdLoaded
 * feeds the ad into that holder, and getAdType and serialize then read from it. Many members are
 * fixed stubs that return null or do nothing, since native ads here have no activity, container,
 * bid response or token.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class NativeAdWrapper extends AdAdapter2 {

    public final AdSdk sdk;
    public final AdDataHolder2 adapter;
    public final MediatorExtraData adUnit;

    public NativeAdWrapper(AdSdk sdk, MediatorExtraData adUnit, NativeAdReflectionIds reflection) {
        this.sdk = sdk;
        this.adUnit = adUnit;
        // The holder is keyed by the mediator's SDK from adUnit, not by the sdk argument, so the
        // two can differ.
        this.adapter = new AdDataHolder2(adUnit.getSdk(), AdFormat.NATIVE, reflection);
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return sdk;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adUnit.getPlacement();
    }

    @Override
    public AdFormatType getAdType() {
        return this.adapter.hasVideo() ? AdFormatType.UNIFIED_NATIVE_AD_WITH_VIDEO : AdFormatType.UNIFIED_NATIVE_AD;
    }

    @Nullable
    @Override
    public AdDataHolder getAdInfo() {
        return adapter;
    }

    @Override
    public void onAdLoaded(@Nullable Object nativeAd) {
        adapter.setRef(new WeakReference<>(nativeAd));
    }

    @Override
    public void onActivityChanged(Activity activity) {
    }

    @Nullable
    @Override
    public String getAdMediaId() {
        return adUnit.getNetworkId();
    }

    @Override
    public void startMonitoring() {
    }

    @NonNull
    @Override
    public AdSize getAdFormatInfo() {
        return adUnit.getSize(AdFormat.NATIVE);
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        return null;
    }

    @Nullable
    @Override
    public String getAdSessionId() {
        return null;
    }

    @Nullable
    @Override
    public String getRequestId() {
        return null;
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return null;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return adUnit.getSdk();
    }

    @NonNull
    @Override
    public String getAdId(@Nullable Object obj) {
        return adapter.resolveMarkup(obj);
    }

    @Override
    public void release() {
        // release empties both the holder and the mediator data, while destroy only refreshes the
        // holder and leaves adUnit intact.
        adapter.reset();
        adUnit.clearAll();
    }

    @Override
    public void stop() {
        adapter.clear();
    }
}
