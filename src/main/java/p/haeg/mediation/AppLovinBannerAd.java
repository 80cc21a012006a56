/*
 * Wraps an AppLovin banner for monitoring. The ad object is held weakly. The mediator extra data
 * supplies the unit id, the placement and the banner size. An AppLovinBanner helper extracts the
 * ad id and HTML markup from the loaded object, which it receives in onAdLoaded.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class AppLovinBannerAd extends AdNetworkBase {

    /**
     * Held weakly so this wrapper does not keep the banner alive, which means every read must
     * allow for a cleared reference.
     */
    public final WeakReference<Object> adRef;
    public final MediatorExtraData adUnitRef;
    public final AppLovinBanner adHelper;

    public AppLovinBannerAd(Object ad, MediatorExtraData adUnit, AdConfigHolder config) {
        adRef = new WeakReference<>(ad);
        adUnitRef = adUnit;
        adHelper = new AppLovinBanner(config, adUnit.getMediationSdk());
    }

    @Override
    public void onAdLoaded(@Nullable Object object) {
        // The helper gets its own weak reference to the loaded object, which may differ from the
        // constructor's ad. getAdId and getAdMarkup read what the helper extracts from it.
        adHelper.setRef(new WeakReference<Object>(object));
    }

    @Override
    public void release() {
        // A banner that is a ViewGroup loses its hierarchy listener before the references are
        // dropped. Any other ad object is only cleared.
        if (adRef.get() != null) {
            if (adRef.get() instanceof ViewGroup) {
                ((ViewGroup)adRef.get()).setOnHierarchyChangeListener(null);
            }
        }
        adRef.clear();
        adHelper.clear();
        adUnitRef.release();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.APPLOVIN;
    }

    @Override
    public void startMonitoring() {

    }

    @Override
    public void stop() {
        // stop only clears the helper; the ad reference and unit data remain until release.
        adHelper.clear();
    }

    @Nullable
    @Override
    public String getAdId(@Nullable Object object) {
        // The argument is ignored, and the id comes from whatever the helper last extracted.
        return adHelper.getAdId();
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return adHelper.getHtml();
    }

    @Nullable
    @Override
    public String getRequestId() {
        return null;
    }

    @Nullable
    @Override
    public String getAdSessionId() {
        // The placement id from the mediator data serves as the session id.
        return adUnitRef.getPlacementId();
    }

    @NonNull
    @Override
    public AdSize getAdFormatInfo() {
        return adUnitRef.getSize(AdFormat.BANNER);
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return adUnitRef.getMediationSdk();
    }

    @Nullable
    @Override
    public AdDataHolder getAdInfo() {
        return adHelper;
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        return adRef.get() instanceof ViewGroup ? (ViewGroup) adRef.get() : null;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adUnitRef.getAdUnitId();
    }

    @Override
    public void onActivityChanged(Activity activity) {

    }
}
