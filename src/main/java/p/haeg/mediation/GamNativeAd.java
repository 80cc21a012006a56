/*
 * Wraps a native custom-template ad so the watcher can query it. The ad's data lives in a
 * AdDataHolder2 built from the event's network and the given reflection ids. The placement,
 * ids, size and network come from the event. Loading passes the ad weakly to the holder, show
 * refreshes the holder, and release resets both the holder and the event. Container, creative id,
 * request id and markup always return null, and onPrepare and attach do nothing.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class GamNativeAd extends AdAdapter2 {
    public final AdDataHolder2 adDataHolder;
    public final AdSdk adSdk;
    public final MediatorExtraData adEvent;

    public GamNativeAd(AdSdk adSdk, MediatorExtraData adEvent, NativeAdReflectionIds reflectionIds) {
        this.adSdk = adSdk;
        this.adEvent = adEvent;
        // The holder is keyed to the event's SDK rather than the adSdk argument, and its format is
        // fixed to NATIVE.
        adDataHolder = new AdDataHolder2(adEvent.getSdk(), AdFormat.NATIVE, reflectionIds);
    }

    @Override
    public @NonNull
    AdSdk getSdk() {
        // Always reports GAM, whatever adSdk was passed in, while getAdNetwork reports the event's
        // network.
        return AdSdk.GAM;
    }

    @Override
    public void stop() {
        adDataHolder.clear();
    }

    @Override
    public @Nullable
    ViewGroup getContainer() {
        return null;
    }

    @Override
    public @NonNull
    String getAdUnitId() {
        return adEvent.getPlacement();
    }

    @Override
    public @Nullable
    AdDataHolder getAdInfo() {
        return adDataHolder;
    }

    @Override
    public @Nullable
    String getAdSessionId() {
        return null;
    }

    @Override
    public AdFormatType getAdType() {
        // The template key depends on whether the holder found video, so it only reflects the ad
        // after onAdLoaded has filled the holder.
        return adDataHolder.hasVideo() ? AdFormatType.NATIVE_CUSTOM_TEMPLATE_AD_WITH_VIDEO : AdFormatType.NATIVE_CUSTOM_TEMPLATE_AD;
    }

    @Override
    public @Nullable
    String getRequestId() {
        return null;
    }

    @Override
    public @Nullable
    String getAdMarkup() {
        return null;
    }

    @Override
    public @Nullable
    String getAdMediaId() {
        return adEvent.getNetworkId();
    }

    @Override
    public @NonNull
    AdSize getAdFormatInfo() {
        return adEvent.getSize(AdFormat.NATIVE);
    }

    @Override
    public @NonNull
    AdSdk getAdSdk() {
        return adEvent.getSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        adDataHolder.setRef(new WeakReference<>(ad));
    }

    @Override
    public @NonNull
    String getAdId(@Nullable Object ad) {
        // Unlike the other identifiers, this is resolved from the ad object passed in, through the
        // holder.
        return adDataHolder.resolveMarkup(ad);
    }

    @Override
    public void release() {
        adDataHolder.reset();
        adEvent.clearAll();
    }

    @Override
    public void startMonitoring() {
    }

    @Override
    public void onActivityChanged(Activity activity) {
    }
}
