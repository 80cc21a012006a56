/*
 * Adapts a Meson banner to the AdNetworkBase contract. Placement, network id, size and sdk are
 * read from the MediatorExtraData passed in, while the banner object is held only weakly so the
 * wrapper does not keep it alive. The show, pause, resume and load callbacks do nothing, and no ad
 * data, creative id or placement id is exposed.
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

public class MesonBannerWrapper extends AdNetworkBase {

    /**
     * Weak so the banner can be collected while this wrapper is still referenced; destroyAd clears
     * it.
     */
    public final WeakReference<Object> adRef;
    public final MediatorExtraData adInfo;

    public final NetworkConfigParser adListener;


    public MesonBannerWrapper(Object weakRef, MediatorExtraData adInfo, NetworkConfigParser weakRef2) {
        this.adRef = new WeakReference<>(weakRef);
        this.adInfo = adInfo;
        this.adListener = weakRef2;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.MESON;
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        // The container comes from adInfo's ad object, not from adRef, and is null when that
        // object is not a ViewGroup.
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
        // The listener is detached and the reference cleared only when the referenced object is
        // still alive and is a ViewGroup; otherwise adRef is left as it is.
        if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
            ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
            adRef.clear();
        }

        // adInfo is cleared in every case, even when the weak reference was already empty.
        adInfo.clearAll();
    }

    @NonNull
    @Override
    public String getAdId(@Nullable Object o) {
        // When the marker for this sdk pair is null or empty, the method returns null.
        return !TextUtils.isEmpty(adInfo.getMarkerIfSame(getSdk(), getAdSdk())) ? adInfo.getMarkerIfSame(getSdk(), getAdSdk()) : null;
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

    @Nullable
    @Override
    public AdDataHolder<?> getAdInfo() {
        return null;
    }

    @Nullable
    @Override
    public String getRequestId() {

        return null;
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {

    }
}
