/*
 * Adapts a Chartboost banner to the AdNetworkBase contract. Placement, network id, size and sdk
 * are read from the MediatorExtraData. Creative details come from a ChartboostCreativeIdResolver
 * built from the adapter. onAdLoaded gives that resolver the weak ad reference, so it can read the
 * creative once the ad is loaded.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class BannerVerifier extends AdNetworkBase {

    public final WeakReference<Object> adRef;
    public final MediatorExtraData adInfo;

    public final ChartboostCreativeIdResolver adData;


    public BannerVerifier(Object weakRef, MediatorExtraData adInfo, BannerAdapter adapter) {
        this.adRef = new WeakReference<>(weakRef);
        this.adInfo = adInfo;
        this.adData = new ChartboostCreativeIdResolver(adapter);
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.CHARTBOOST;
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        if (adInfo.getAdObject() instanceof ViewGroup) {
            return (ViewGroup) adInfo.getAdObject();
        }
        return null;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adInfo.getPlacement();
    }

    @Nullable
    @Override
    public AdDataHolder<?> getAdInfo() {
        return this.adData;
    }

    @Nullable
    @Override
    public String getRequestId() {
        // The creative id is read from the resolver on every call, not cached here.
        return this.adData == null ? null : this.adData.getData();
    }

    @Nullable
    @Override
    public String getAdMediaId() {
        return adInfo.getNetworkId();
    }

    @NonNull
    @Override
    public AdSize getAdFormatInfo() {
        return adInfo.getSize(AdFormat.BANNER);
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return adInfo.getSdk();
    }


    @Nullable
    @Override
    public String getAdSessionId() {
        return null;
    }
    @Override
    public void release() {
        // The reference is cleared unconditionally, and no listener is detached.
        adRef.clear();
        adInfo.clearAll();
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {

        // Passes the weak reference itself rather than the banner object.
        this.adData.setRef(this.adRef);

    }

    @NonNull
    @Override
    public String getAdId(@Nullable Object o) {
        // The adapter name slot carries the resolver's crid.
        return this.adData == null ? "" : this.adData.getCrid();
    }

    @Override
    public void onActivityChanged(Activity activity) {

    }

    @Override
    public void stop() {

    }

    @Override
    public void startMonitoring() {

    }


}
