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
    public void onPresent() {
        state.onPresent();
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
    public AdContainer getAdHandler() {
        return state;
    }

    @Nullable
    @Override
    public String getNetworkName() {
        return state.getUrl();
    }


    @Nullable
    @Override
    public String getNetworkTitle() {
        return state.getAdSessionId();
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return adData.getPlacementId();
    }

    @NonNull
    @Override
    public AdSize getAdFormatConfig() {
        return adData.getAdSize(AdFormat.BANNER);
    }

    @NonNull
    @Override
    public AdSdk getSdkType() {
        return adData.getSdk();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onActivity(Activity activity) {

    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        state.setRef(activityRef);
    }

    @NonNull
    @Override
    public String resolveTitle(@Nullable Object ad) {
        return !TextUtils.isEmpty(adData.getMarkerIfSame(getSdkType(), getSdk())) ?
                adData.getMarkerIfSame(getSdkType(), getSdk()) : state.getRawCreativeId();
    }

    @Override
    public void release() {
        activityRef.clear();
        adData.release();
    }

}
