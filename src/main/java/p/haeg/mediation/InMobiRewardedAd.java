/*
 * Describes an InMobi rewarded ad to the activity-based watcher. It keeps only a weak reference to
 * the ad's container object. Creative details go into a BannerAdData typed as
 * INMOBI_REWARDED_JSON, while unit ID, network ID, size and SDK come from the MediatorExtraData
 * passed in. release clears both holders after the parent's own release.
 */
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
        // A weak reference, so holding it does not keep the ad object alive.
        setContainerRef(new WeakReference<>(object));
        this.adResult = adResult;
        adapterWrapper = new BannerAdData(adapterConfig, adResult.getMediatorSdk(), AdFormat.REWARDED, AdObjectType.INMOBI_REWARDED_JSON);
    }

    @Override
    public void stop() {
    }

    @Override
    public void release() {
        super.release();
        adapterWrapper.reset();
        adResult.clear();
    }

    @Override
    @Nullable
    public ViewGroup getContainer() {
        // Returns the view only when it is a ViewGroup. Any other view, or none, gives null.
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
    public AdDataHolder<?> getAdInfo() {
        return adapterWrapper;
    }

    @Override
    @Nullable
    public String getRequestId() {
        // The request ID is taken from the pub content, and the session ID below from the
        // impression ID.
        return adapterWrapper.getPubContent();
    }

    @Nullable
    @Override
    public String getAdSessionId() {
        return adapterWrapper.getImpressionId();
    }

    @Override
    @Nullable
    public String getAdMediaId() {
        return adResult.getNetworkId();
    }

    @NonNull
    @Override
    public AdSize getAdFormatInfo() {
        return adResult.getAdSize(AdFormat.REWARDED);
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return adResult.getMediatorSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object data) {
        // Wrapped weakly, like the container.
        adapterWrapper.setRef(new WeakReference<>(data));
    }

    @Override
    @Nullable
    public String getAdId(@Nullable Object data) {
        // Prefers the marker from adResult when getMarkerIfSame returns a non-empty value, which
        // is looked up twice; otherwise it falls back to the creative ID.
        return !TextUtils.isEmpty(adResult.getMarkerIfSame(getSdk(), getAdSdk()))
                ? adResult.getMarkerIfSame(getSdk(), getAdSdk())
                : adapterWrapper.getCreativeId();
    }
}
