package p.haeg.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class UnityBannerNetwork extends AdNetworkBase {

    public final MediatorExtraData adInfo;
    public final UnityBannerAd tracker;
    public final WeakReference<Object> adReference;

    public UnityBannerNetwork(Object ad, MediatorExtraData adInfo, AdConfigParser bannerParams) {
        this.adReference = new WeakReference<>(ad);
        this.adInfo = adInfo;
        this.tracker = new UnityBannerAd(bannerParams, adInfo.getMediatorSdk());
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.UNITY;
    }

    @Override
    public void onActivityChanged(Activity activity) {
    }

    @Override
    public void stopTracking() {
        tracker.clear();
    }

    @Override
    public void onResume() {
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        return adInfo.getAdView() instanceof ViewGroup ? (ViewGroup) adInfo.getAdView() : null;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @Nullable
    @Override
    public AdContainer getTracker() {
        return tracker;
    }

    @Nullable
    @Override
    public String getAdIdentifier() {
        return tracker.resolveTag(adReference.get());
    }

    @Nullable
    @Override
    public String getAdNetworkName() {
        return adInfo.getAdNetworkSdk().getName();
    }

    @NonNull
    @Override
    public AdSize getFormat() {
        return adInfo.getAdSize(AdFormat.BANNER);
    }

    @Nullable
    @Override
    public String getTitle() {
        return null;
    }

    @NonNull
    @Override
    public AdSdk getSdkType() {
        return adInfo.getMediatorSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        tracker.setRef(adReference);
    }

    @NonNull
    @Override
    public String resolveAdId(@Nullable Object ad) {
        if (!TextUtils.isEmpty(adInfo.getMarkerIfSame(getSdkType(), getAdSdk()))) {
            return adInfo.getMarkerIfSame(getSdkType(), getAdSdk());
        }
        tracker.setRef(new WeakReference<>(ad));
        return tracker.getBannerId();
    }


    @Override
    public void destroy() {
        adReference.clear();
        tracker.resetIds();
        adInfo.release();
    }

}
