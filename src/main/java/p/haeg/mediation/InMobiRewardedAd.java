package p.haeg.mediation;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class InMobiRewardedAd extends ActivityAdWatcher {

    public final BannerAdData adapterWrapper;
    public final MediatorExtraData adResult;

    public InMobiRewardedAd(Object object, @Nullable List<String> eventMarkers, MediatorExtraData adResult, AdapterConfig adapterConfig, @Nullable EventBus eventBus) {
        super(eventMarkers, eventBus);
        setContainerRef(new WeakReference<>(object));
        this.adResult = adResult;
        adapterWrapper = new BannerAdData(adapterConfig, adResult.getMediatorSdk(), AdFormat.REWARDED, AdObjectType.INMOBI_REWARDED_JSON);
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void release() {
        super.release();
        adapterWrapper.reset();
        adResult.clear();
    }

    @Override
    @Nullable
    public ViewGroup getContainerView() {
        if (adResult.getAdView() instanceof ViewGroup) {
            return (ViewGroup) adResult.getAdView();
        }
        return null;
    }

    @Override
    @NonNull
    public AdSdk getAdSdk() {
        return AdSdk.INMOBI;
    }

    @Override
    @NonNull
    public String getAdUnitId() {
        return adResult.getAdUnitId();
    }

    @Nullable
    @Override
    public AdContainer<?> getAdData() {
        return adapterWrapper;
    }

    @Override
    @Nullable
    public String getAdapterKey() {
        return adapterWrapper.getPubContent();
    }

    @Nullable
    @Override
    public String getAdapterKeyAlt() {
        return adapterWrapper.getImpressionId();
    }

    @Override
    @Nullable
    public String getNetworkAdId() {
        return adResult.getNetworkId();
    }

    @NonNull
    @Override
    public AdSize getAdSize() {
        return adResult.getAdSize(AdFormat.REWARDED);
    }

    @NonNull
    @Override
    public AdSdk getAdSdkForResult() {
        return adResult.getMediatorSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object data) {
        adapterWrapper.setRef(new WeakReference<>(data));
    }

    @Override
    @Nullable
    public String getMediationName(@Nullable Object data) {
        return !TextUtils.isEmpty(adResult.getMarkerIfSame(getAdSdkForResult(), getAdSdk()))
                ? adResult.getMarkerIfSame(getAdSdkForResult(), getAdSdk())
                : adapterWrapper.getCreativeId();
    }
}
