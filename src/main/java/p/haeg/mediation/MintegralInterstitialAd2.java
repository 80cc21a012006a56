/*
 * Describes a Mintegral interstitial to the activity-watching base class, which is given the
 * activity names and event bus. Its answers come from two sources: adInfo for SDK, ad unit,
 * placement, size and container, and an ImpressionTracker built from the interstitial config for
 * content type, request ID, markup and version. The container object is held weakly, as is the ad
 * object passed to onAdLoaded, which goes to the tracker. stop only clears the tracker, while
 * release also runs the base release first and then releases adInfo.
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

public class MintegralInterstitialAd2 extends ActivityAdWatcher implements AdTypeProvider {

    public final ImpressionTracker interstitialAdapter;
    public final MediatorExtraData adInfo;

    public MintegralInterstitialAd2(Object adObject, @Nullable List<String> activityNames, MediatorExtraData adInfo, InterstitialConfig interstitialAdapter, @Nullable EventBus eventBus) {
        super(activityNames, eventBus);
        setContainerRef(new WeakReference<Object>(adObject));
        this.adInfo = adInfo;
        // The tracker is tied to the SDK recorded in adInfo rather than a fixed SDK, along with
        // the interstitial format and object type.
        this.interstitialAdapter = new ImpressionTracker(interstitialAdapter, adInfo.getAdSdk(), AdFormat.INTERSTITIAL, AdObjectType.MINTEGRAL_INTERSTITIAL_OBJECT);
    }

    @Override
    public void release() {
        super.release();
        interstitialAdapter.clear();
        adInfo.release();
    }

    @Override
    public AdContentType getWatchState() {
        return interstitialAdapter.getType();
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.MINTEGRAL;
    }

    @Override
    public void stop() {
        interstitialAdapter.clear();
    }

    @Nullable
    @Override
    public String getAdSessionId() {
        return adInfo.getPlacementId();
    }

    @NonNull
    @Override
    public AdSize getAdFormatInfo() {
        return adInfo.getAdSize(AdFormat.INTERSTITIAL);
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        // The ad object doubles as the container only when it is itself a ViewGroup.
        return adInfo.getAdObject() instanceof ViewGroup ? (ViewGroup) adInfo.getAdObject() : null;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @Nullable
    @Override
    public AdDataHolder getAdInfo() {
        return interstitialAdapter;
    }

    @Nullable
    @Override
    public AdFormatType getAdType() {
        return AdFormatType.INTERSTITIAL_AD_JSON;
    }

    @Nullable
    @Override
    public String getRequestId() {
        return interstitialAdapter.getRequestId();
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        // Markup is answered with the tracker's session ID.
        return interstitialAdapter.getSessionId();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return adInfo.getAdSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        interstitialAdapter.setRef(new WeakReference<Object>(adObject));
    }

    @Nullable
    @Override
    public String getAdId(@Nullable Object adObject) {
        // Prefers the non-empty marker adInfo returns for the ad's SDK and Mintegral; when it is
        // null or empty the tracker's version is used instead.
        return !TextUtils.isEmpty(adInfo.getMarkerIfSame(getAdSdk(), getSdk())) ? adInfo.getMarkerIfSame(getAdSdk(), getSdk()) : interstitialAdapter.getVersion();
    }

    @Nullable
    @Override
    public String getAdMediaId() {
        return null;
    }

}
