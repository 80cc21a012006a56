/*
 * Watches an InMobi interstitial shown through a mediator. The ad object is kept only as a weak
 * container reference. The mediator data and a BannerAdData helper supply the identifiers reported
 * to the parent: request id, markup, creative id, ad unit and placement. When an ad loads, the
 * helper receives a weak reference to it, and release clears both the helper and the mediator
 * data.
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

public class InMobiInterstitialAd extends ActivityAdWatcher {

    public final BannerAdData interstitialHelper;
    public final MediatorExtraData adSession;

    public InMobiInterstitialAd(Object adObject, @Nullable List<String> activityList, MediatorExtraData mediatorExtraData, GenericInterstitialConfig adFeatureController, @Nullable EventBus eventBus) {
        super(activityList, eventBus);
        setContainerRef(new WeakReference<>(adObject));
        this.adSession = mediatorExtraData;
        // The helper is built for the mediator's SDK, while getAdSdk still reports InMobi.
        this.interstitialHelper = new BannerAdData(adFeatureController, adSession.getMediatorSdk(), AdFormat.INTERSTITIAL, AdObjectType.INMOBI_INTERSTITIAL_JSON);
    }

    @Override
    public void release() {
        super.release();
        interstitialHelper.reset();
        adSession.clear();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.INMOBI;
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        interstitialHelper.setRef(new WeakReference<>(adObject));
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        // A view that is null or not a ViewGroup gives null.
        if (adSession.getAdView() instanceof ViewGroup) {
            return (ViewGroup) adSession.getAdView();
        } else {
            return null;
        }
    }

    @Nullable
    @Override
    public AdDataHolder getAdInfo() {
        return interstitialHelper;
    }

    @Nullable
    @Override
    public String getRequestId() {
        // The helper's pub content serves as the request id, and its impression id serves as the
        // markup below.
        return interstitialHelper.getPubContent();
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return interstitialHelper.getImpressionId();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adSession.getAdUnitId();
    }

    @Nullable
    @Override
    public String getAdSessionId() {
        return adSession.getPlacementId();
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return adSession.getMediatorSdk();
    }

    @Override
    public void stop() {

    }

    @Nullable
    @Override
    public String getAdId(@Nullable Object adObject) {
        // Uses the mediator's marker when getMarkerIfSame returns a non-empty value for the
        // mediator and InMobi pair; on null or empty it falls back to the helper's creative id.
        return TextUtils.isEmpty(adSession.getMarkerIfSame(getSdk(), getAdSdk())) ? interstitialHelper.getCreativeId() : adSession.getMarkerIfSame(getSdk(), getAdSdk());
    }

    @NonNull
    @Override
    public AdSize getAdFormatInfo() {
        return adSession.getAdSize(AdFormat.INTERSTITIAL);
    }
}
