/*
 * Adapts a Facebook native banner ad to the AdAdapter2 contract. It pairs the mediator's extra
 * data with one FacebookNativeAdData created for the NATIVE format. onAdLoaded hands the loaded
 * controller to that holder, and the ad id and markup are read from it afterwards. Unit id,
 * placement, size and mediating SDK come from adSdkHost. stop destroys the holder; release clears
 * it and releases the host.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FacebookBannerAd extends AdAdapter2 {

    public final MediatorExtraData adSdkHost;
    public final FacebookNativeAdData bannerAd;

    public FacebookBannerAd(MediatorExtraData adSdkHost) {
        this.adSdkHost = adSdkHost;
        bannerAd = new FacebookNativeAdData(adSdkHost.getSdk(), AdFormat.NATIVE, AdObjectType.FACEBOOK_NATIVE_BANNER_JSON);
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        // Always FACEBOOK, while getAdSdk returns the host's SDK, so the two can differ.
        return AdSdk.FACEBOOK;
    }

    @Override
    public void stop() {
        bannerAd.onDestroy();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adSdkHost.getAdUnitId();
    }

    @Nullable
    @Override
    public AdDataHolder getAdInfo() {
        return bannerAd;
    }

    @Override
    public AdFormatType getAdType() {
        return AdFormatType.NATIVE_BANNER_AD;
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        // The holder's request id serves as the markup.
        return bannerAd.getRequestId();
    }

    @Nullable
    @Override
    public String getAdSessionId() {
        return adSdkHost.getPlacementId();
    }

    @NonNull
    @Override
    public AdSize getAdFormatInfo() {
        // The size is looked up as BANNER even though the data holder was created for NATIVE.
        return adSdkHost.getSize(AdFormat.BANNER);
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return adSdkHost.getSdk();
    }

    @Override
    public void onActivityChanged(Activity activity) {
    }

    @Override
    public void onAdLoaded(@Nullable Object adController) {
        // A weak reference keeps the holder from extending the controller's lifetime.
        bannerAd.setRef(new WeakReference<>(adController));
    }

    @NonNull
    @Override
    public String getAdId(@Nullable Object adController) {
        // The argument is ignored; the id comes from whatever the last onAdLoaded call parsed.
        return bannerAd.getAdId();
    }

    @Override
    public void release() {
        bannerAd.clear();
        adSdkHost.release();
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        return null;
    }

    @Override
    @Nullable
    public String getAdMediaId() {
        return null;
    }

    @Override
    public void startMonitoring() {
    }

    @Nullable
    @Override
    public String getRequestId() {
        return null;
    }

}
