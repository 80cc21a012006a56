/*
 * Describes an IronSource banner for monitoring. It keeps a weak reference to the banner view and
 * wraps creative details in a BannerAdapterWrapper keyed by the unit ID. Identity and size queries
 * are answered from MediatorExtraData. This network supplies no request or session ID, so both
 * return null.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class IronSourceBannerAd extends AdNetworkBase {

    public final BannerAdapterWrapper bannerWrapper;
    public final WeakReference<Object> adView;
    public final MediatorExtraData adResult;

    public IronSourceBannerAd(Object object, MediatorExtraData adResult, BannerAdapterConfig adapterConfig) {
        this.adView = new WeakReference<>(object);
        this.adResult = adResult;
        bannerWrapper = new BannerAdapterWrapper(adapterConfig, adResult.getMediatorSdk(), AdFormat.BANNER, adResult.getAdUnitId());
    }

    @Override
    public void release() {
        // The instanceof check also rules out a collected reference. Any hierarchy listener on the
        // banner is removed before the reference is cleared, so it stops receiving events.
        if (adView.get() != null && adView.get() instanceof ViewGroup) {
            ((ViewGroup) (adView.get())).setOnHierarchyChangeListener(null);
        }
        adView.clear();
        bannerWrapper.clear();
        adResult.clear();
    }

    @Override
    public void onActivityChanged(Activity activity) {
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.IRONSOURCE;
    }

    @Override
    public void startMonitoring() {
    }

    @Override
    public void stop() {
        // Unlike release, this empties only the wrapper and keeps the view reference and the
        // result data.
        bannerWrapper.clear();
    }

    @Override
    @Nullable
    public ViewGroup getContainer() {
        if (adView.get() instanceof ViewGroup) {
            return (ViewGroup) adView.get();
        }
        return null;
    }

    @Override
    @NonNull
    public String getAdUnitId() {
        return adResult.getAdUnitId();
    }

    @Nullable
    @Override
    public AdDataHolder<?> getAdInfo() {
        return bannerWrapper;
    }

    @Override
    @Nullable
    public String getRequestId() {
        return null;
    }

    @Nullable
    @Override
    public String getAdSessionId() {
        return null;
    }

    @Override
    @Nullable
    public String getAdMediaId() {
        return adResult.getNetworkId();
    }

    @NonNull
    @Override
    public AdSize getAdFormatInfo() {
        return adResult.getAdSize(AdFormat.BANNER);
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return adResult.getMediatorSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object data) {
        // The loaded data is ignored, and the wrapper is pointed at the same weak view reference
        // that this class holds.
        bannerWrapper.setRef(adView);
    }

    @Override
    @Nullable
    public String getAdId(@Nullable Object data) {
        // The ID always comes from the wrapper, whatever data is passed in.
        return bannerWrapper.getCreativeId();
    }
}
