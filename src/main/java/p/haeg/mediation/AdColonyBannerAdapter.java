package p.haeg.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class AdColonyBannerAdapter extends AdNetworkBase {

    public WeakReference<Object> activityRef = null;
    public WeakReference<ViewGroup> containerRef = null;
    public final AdColonyBannerData state;
    public final MediatorExtraData adData;

    public AdColonyBannerAdapter(Object activityRef, ViewGroup container, MediatorExtraData adData) {
        this.activityRef = new WeakReference<>(activityRef);
        this.containerRef = new WeakReference<>(container);
        this.adData = adData;
        state = new AdColonyBannerData(adData.getSdk());
    }

    @Override
    public void stop() {
        state.clear();
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.ADCOLONY;
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        return adData.getAdView() instanceof ViewGroup ? (ViewGroup) adData.getAdView() : null;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adData.getAdUnitId();
    }

    @Nullable
    @Override
    public AdDataHolder getAdInfo() {
        return state;
    }

    @Nullable
    @Override
    public String getRequestId() {
        return state.getUrl();
    }


    @Nullable
    @Override
    public String getAdSessionId() {
        return state.getAdSessionId();
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return adData.getPlacementId();
    }

    @NonNull
    @Override
    public AdSize getAdFormatInfo() {
        return adData.getAdSize(AdFormat.BANNER);
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return adData.getSdk();
    }

    @Override
    public void startMonitoring() {

    }

    @Override
    public void onActivityChanged(Activity activity) {

    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        state.setRef(activityRef);
    }

    @NonNull
    @Override
    public String getAdId(@Nullable Object ad) {
        return !TextUtils.isEmpty(adData.getMarkerIfSame(getAdSdk(), getSdk())) ?
                adData.getMarkerIfSame(getAdSdk(), getSdk()) : state.getRawCreativeId();
    }

    @Override
    public void release() {
        activityRef.clear();
        adData.release();
    }

}
