/*
 * Wraps a banner from AdSdk.INMOBI for the shared network base. Placement, network id, size and
 * SDK come from MediatorExtraData, while content, impression and creative ids come from a
 * BannerAdData built with INMOBI_BANNER_JSON. onAdLoaded feeds the loaded object to that
 * controller. release detaches the hierarchy listener, clears the weak reference, resets the
 * controller and clears the extra data. The activity, close and display callbacks do nothing.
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

public class InMobiBannerAd extends AdNetworkBase {

    /**
     * Despite its name, this field holds the mediator extra data; the ad object itself sits in
     * adRef.
     */
    public final MediatorExtraData ad;
    public final WeakReference<Object> adRef;

    public final BannerAdData bannerController;

    public InMobiBannerAd(Object ad, MediatorExtraData mediatorExtraData, BannerConfig3 adConfig) {
        adRef = new WeakReference<>(ad);
        this.ad = mediatorExtraData;
        this.bannerController = new BannerAdData(adConfig, mediatorExtraData.getSdk(),
                AdFormat.BANNER, AdObjectType.INMOBI_BANNER_JSON);
    }

    @Override
    @NonNull
    public AdSdk getAdSdk() {
        return AdSdk.INMOBI;
    }

    @Override
    @Nullable
    public ViewGroup getContainer() {
        // Reads the ad object from the extra data, not from adRef, and returns it only when it is
        // a ViewGroup; anything else yields null.
        if (ad.getAdObject() instanceof ViewGroup) {
            return (ViewGroup) ad.getAdObject();
        }
        return null;
    }

    @Override
    @NonNull
    public String getAdUnitId() {
        return ad.getPlacement();
    }

    @Override
    @Nullable
    public AdDataHolder getAdInfo() {
        return bannerController;
    }

    @Override
    @Nullable
    public String getAdSessionId() {
        return bannerController.getPubContent();
    }

    @Override
    @Nullable
    public String getRequestId() {
        return bannerController.getImpressionId();
    }

    @Override
    @Nullable
    public String getAdMediaId() {
        return ad.getNetworkId();
    }

    @Override
    @NonNull
    public AdSize getAdFormatInfo() {
        return ad.getSize(AdFormat.BANNER);
    }

    @Override
    @NonNull
    public AdSdk getSdk() {
        return ad.getSdk();
    }

    @Override
    public void onActivityChanged(Activity activity) {

    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // Each load hands the controller a fresh weak reference, so the controller does not keep
        // the ad alive.
        bannerController.setRef(new WeakReference<Object>(ad));
    }

    @Override
    public void release() {
        // The hierarchy listener is removed only while the ad is still reachable and is a
        // ViewGroup.
        if (adRef.get() != null) {
            if (adRef.get() instanceof ViewGroup) {
                ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
            }
        }

        adRef.clear();
        bannerController.reset();
        ad.clearAll();
    }

    @Override
    @Nullable
    public String getAdId(@Nullable Object ad) {
        // The marker from the extra data wins whenever TextUtils reports it as non-null and
        // non-empty; otherwise the controller's creative id is used.
        return !TextUtils.isEmpty(this.ad.getMarkerIfSame(getSdk(), getAdSdk())) ?
                this.ad.getMarkerIfSame(getSdk(), getAdSdk()) : bannerController.getCreativeId();
    }

    @Override
    public void stop() {

    }

    @Override
    public void startMonitoring() {

    }
}
