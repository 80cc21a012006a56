/*
 * Adapts an AdMob ad object to the AdNetworkBase and AdTypeProvider contract using two sources.
 * adInfo supplies the view, unit id, network id, size and mediation SDK, and adSource supplies the
 * type, request id and the fallback ad id. The ad object is held only weakly and is handed to
 * adSource once loaded. Each getter falls back to null, an empty string or a default when a source
 * is missing, which is also the state that release leaves behind.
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

public class AdMobAdWrapper extends AdNetworkBase implements AdTypeProvider {

    public MediatorExtraData adInfo;
    public BaseAdData<Object> adSource;
    /**
     * Held weakly so the wrapper does not keep the ad object alive.
     */
    public final WeakReference<Object> viewRef;

    public AdMobAdWrapper(Object ad, MediatorExtraData adInfo, BaseAdData<Object> adSource) {
        this.viewRef = new WeakReference<>(ad);
        this.adInfo = adInfo;
        this.adSource = adSource;
    }

    @Override
    public @NonNull AdSdk getAdSdk() {
        return AdSdk.ADMOB;
    }

    @Override
    public @Nullable ViewGroup getContainer() {
        ViewGroup container = null;
        if (adInfo == null)
            return null;

        // Only a ViewGroup ad view counts as a container; any other view gives null.
        if (adInfo.getAdView() instanceof ViewGroup) {
            container = (ViewGroup) adInfo.getAdView();
        }
        return container;
    }

    @Override
    public @Nullable String getAdSessionId() {
        return null;
    }

    @Override
    public void stop() {

    }

    @Override
    public @Nullable AdDataHolder<?> getAdInfo() {
        return adSource;
    }

    @Override
    public @Nullable AdFormatType getAdType() {
        if (adSource == null) return null;
        return adSource.getJsonConfig();
    }

    @Override
    public @Nullable String getRequestId() {
        if (adSource == null) return null;
        return adSource.getSessionId();
    }

    @Override
    public @NonNull String getAdUnitId() {
        if (adInfo == null) return "";
        return adInfo.getAdUnitId();
    }

    @Override
    public @Nullable String getAdMarkup() {
        return null;
    }

    @Override
    public @Nullable String getAdMediaId() {
        if (adInfo == null) return null;
        return adInfo.getNetworkId();
    }

    @Override
    public @NonNull AdSize getAdFormatInfo() {
        // Without adInfo, a plain banner size is reported.
        if (adInfo == null) return new AdSize(AdFormat.BANNER);
        return adInfo.getAdSize(AdFormat.BANNER);
    }

    @Override
    public @NonNull AdSdk getSdk() {
        if (adInfo == null) return AdSdk.NONE;
        return adInfo.getMediationSdk();
    }

    @Override
    public void onActivityChanged(Activity activity) {

    }

    @Override
    public void startMonitoring() {

    }

    @Override
    public void onAdLoaded(@Nullable Object object) {
        // Gives adSource the weak reference taken at construction, not the loaded argument.
        if (adSource != null)
            adSource.setRef(viewRef);
    }

    @Override
    public @NonNull String getAdId(@Nullable Object object) {
        String value = null;
        if (adInfo != null)
            value = adInfo.getMarkerIfSame(getSdk(), getAdSdk());
        if (adSource == null)
            return value == null ? "" : value;
        else if (TextUtils.isEmpty(value)) {
            // With no usable marker, adSource is treated as an AdMobBannerExtractor to pull text
            // from the object; any failure, including a failed cast, is logged, and adSource's
            // version is returned.
            try {
                ((AdMobBannerExtractor) adSource).extractText(object);
            } catch (Exception e) {
                Logger2.log(e);
            }
            return adSource.getVersion();
        }
        return value;
    }

    @Override
    public void release() {
        // Detaches the hierarchy listener before clearing the reference; afterwards adInfo and
        // adSource are null, so later getters return their defaults.
        if (viewRef != null && viewRef.get() instanceof ViewGroup) {
            ((ViewGroup) viewRef.get()).setOnHierarchyChangeListener(null);
            viewRef.clear();
        }
        if (adInfo != null) {
            adInfo.release();
            adInfo = null;
        }
        adSource = null;
    }
}
