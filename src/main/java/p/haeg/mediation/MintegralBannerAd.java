/*
 * Tracks a banner for the AdSdk.MINTEGRAL network. adData answers queries for unit id, placement,
 * size and network. An ImpressionTracker built from the banner wrapper answers request id, markup,
 * info and the fallback ad id. The ad object passed in is held weakly in adRef. stop clears its
 * hierarchy listener when it is a ViewGroup, then clears the reference, the tracker and the data.
 * startMonitoring and onActivityChanged are empty, so tracking runs entirely through the tracker.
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

public class MintegralBannerAd extends AdNetworkBase {

    public final MediatorExtraData adData;
    public final ImpressionTracker tracker;
    public final WeakReference<Object> adRef;

    public MintegralBannerAd(Object object, MediatorExtraData mediatorExtraData, BannerAdWrapper bannerAdWrapper) {
        adRef = new WeakReference<>(object);
        adData = mediatorExtraData;
        tracker = new ImpressionTracker(bannerAdWrapper, mediatorExtraData.getAdNetworkSdk(), AdFormat.BANNER, AdObjectType.MINTEGRAL_BANNER_OBJECT);
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.MINTEGRAL;
    }

    @Override
    public void release() {
        tracker.onDestroy();
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        // The ad object serves as the container only when it is a ViewGroup; otherwise null is
        // returned.
        return adData.getAdObject() instanceof ViewGroup ? (ViewGroup) adData.getAdObject() : null;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adData.getAdUnitId();
    }

    @Nullable
    @Override
    public AdDataHolder getAdInfo() {
        return tracker;
    }

    @Nullable
    @Override
    public String getRequestId() {
        return tracker.getRequestId();
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        // The markup reported is the tracker's session id.
        return tracker.getSessionId();
    }

    @Nullable
    @Override
    public String getAdSessionId() {
        return adData.getPlacement();
    }

    @NonNull
    @Override
    public AdSize getAdFormatInfo() {
        return adData.getSize(AdFormat.BANNER);
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return adData.getAdNetworkSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object loadedAd) {
        tracker.setRef(new WeakReference<Object>(loadedAd));
    }

    @Override
    public void stop() {
        // Removes the hierarchy listener before the reference is dropped, so the view stops
        // calling back into it.
        if (adRef.get() != null && adRef.get() instanceof ViewGroup)
            ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
        adRef.clear();
        tracker.clear();
        adData.clear();
    }

    @Nullable
    @Override
    public String getAdId(@Nullable Object ad) {
        // Prefers the marker from getMarkerIfSame for this network pair. A null or empty marker
        // falls back to the tracker's ad id.
        return !TextUtils.isEmpty(adData.getMarkerIfSame(getAdSdk(), getSdk())) ?
                adData.getMarkerIfSame(getAdSdk(), getSdk()) :
                tracker.getAdId();
    }

    @Override
    public void startMonitoring() {

    }

    @Override
    public void onActivityChanged(Activity activity) {

    }
}
