/*
 * Tracks one interstitial ad for an activity by combining a MediatorExtraData wrapper (network,
 * placement, size, ids) with a BaseAdData object that supplies version, custom id, type and ad id.
 * The ad container is held through a weak reference set at construction, and onAdLoaded and
 * getAdContent also point adCallback at the loaded ad or container. It names Unity as its SDK
 * while the network comes from the wrapper. release tears down both helpers.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class PlaybackDataHolder extends ActivityAdWatcher implements AdTypeProvider {

    public final BaseAdData<Object> adCallback;
    public final MediatorExtraData adWrapper;

    public final boolean isTestMode;

    public PlaybackDataHolder(Object obj, @Nullable List<String> interceptedUrls, MediatorExtraData adWrapper, BaseAdData<Object> adData, @Nullable EventBus eventBus, boolean isTestMode) {
        super(interceptedUrls, eventBus);
        setContainerRef(new WeakReference<>(obj));
        this.adWrapper = adWrapper;
        this.adCallback = adData;
        this.isTestMode = isTestMode;
    }

    @Override
    public boolean shouldMonitor() {
        // Example: a wrapper whose SDK is ADMOB gives false unless isTestMode is true.
        return getSdk() == AdSdk.IRONSOURCE || getSdk() == AdSdk.LEVELPLAY || isTestMode;
    }

    @Nullable
    @Override
    public AdDataHolder<?> getAdInfo() {
        return adCallback;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.UNITY;
    }

    @Nullable
    @Override
    public AdFormatType getAdType() {
        if (adCallback != null) {
            adCallback.getJsonConfig();
        }
        return AdFormatType.INTERSTITIAL_AD_JSON;
    }

    @NonNull
    @Override
    public String getAdId(@Nullable Object container) {
        // A marker from the wrapper wins; only when it is null or empty does the code fall back to
        // adCallback, which is first pointed at the given container.
        String wrapperMarker = adWrapper.getMarkerIfSame(getSdk(),getAdSdk());
        if(!TextUtils.isEmpty(wrapperMarker)) {
            return wrapperMarker;
        } else if (adCallback != null) {
            adCallback.setRef(new WeakReference<>(container));
            return adCallback.getVersion();
        } else {
            // Reached only with no marker and no adCallback, so the result is never null.
            return "";
        }
    }

    @Nullable
    @Override
    public String getAdMediaId() {
        return null;
    }

    @Nullable
    @Override
    public String getRequestId() {
        // The custom id is looked up for the container set in the constructor.
        return adCallback.getCustomId(getContainerObject());
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        adCallback.setRef(new WeakReference<>(ad));
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adWrapper.getPlacement();
    }

    @Nullable
    @Override
    public String getAdSessionId() {
        return adWrapper.getNetworkId();
    }

    @Override
    public void release() {
        // The base release runs first, then adCallback is destroyed and the wrapper cleared, so
        // neither should be used after this call.
        super.release();
        adCallback.onDestroy();
        adWrapper.clearAll();
    }

    @NonNull
    @Override
    public AdSize getAdFormatInfo() {
        return adWrapper.getSize(AdFormat.INTERSTITIAL);
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return adWrapper.getSdk();
    }

    @Override
    public void stop() {
        // Clears only adCallback; unlike release it leaves the wrapper and base state alone.
        adCallback.clear();
    }

    @Override
    public @NonNull AdContentType getWatchState() {
        if (adCallback != null) {
            return adCallback.getType();
        }
        // Without adCallback the inherited answer is used.
        return super.getWatchState();
    }

    @Override
    public @Nullable String getAdMarkup() {
        return adCallback != null ? adCallback.getAdId() : null;
    }
}
