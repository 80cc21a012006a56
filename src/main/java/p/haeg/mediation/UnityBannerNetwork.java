/*
 * Adapts one Unity banner to AdNetworkBase. It keeps the ad weakly and reads the unit id, SDKs,
 * size and view from the mediator extra data. Id lookups go to a UnityBannerAd tracker built from
 * the banner config and the mediator SDK. onAdLoaded hands the tracker the stored reference,
 * getAdId may repoint it, and release clears the reference, the tracker ids and the extra data.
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
    public void stop() {
        tracker.clear();
    }

    @Override
    public void startMonitoring() {
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        // Null unless the extra data's ad view is a ViewGroup.
        return adInfo.getAdView() instanceof ViewGroup ? (ViewGroup) adInfo.getAdView() : null;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @Nullable
    @Override
    public AdDataHolder getAdInfo() {
        return tracker;
    }

    @Nullable
    @Override
    public String getAdSessionId() {
        // Passes null to the tracker once the banner has been collected or release has cleared the
        // reference.
        return tracker.resolveTag(adReference.get());
    }

    @Nullable
    @Override
    public String getRequestId() {
        // Uses the name of the ad network SDK, which is the same for every request.
        return adInfo.getAdNetworkSdk().getName();
    }

    @NonNull
    @Override
    public AdSize getAdFormatInfo() {
        return adInfo.getAdSize(AdFormat.BANNER);
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return null;
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return adInfo.getMediatorSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        tracker.setRef(adReference);
    }

    @NonNull
    @Override
    public String getAdId(@Nullable Object ad) {
        // A non-empty marker from the extra data wins. Otherwise the tracker is repointed at the
        // given ad, replacing the reference set in onAdLoaded, and its banner id is returned.
        if (!TextUtils.isEmpty(adInfo.getMarkerIfSame(getSdk(), getAdSdk()))) {
            return adInfo.getMarkerIfSame(getSdk(), getAdSdk());
        }
        tracker.setRef(new WeakReference<>(ad));
        return tracker.getBannerId();
    }


    @Override
    public void release() {
        adReference.clear();
        tracker.resetIds();
        adInfo.release();
    }

}
