/*
 * Watches a Mintegral rewarded ad. It extends ActivityAdWatcher with the rewarded video activity
 * names and the event bus, stores the controller as the container through a weak reference, and
 * wraps an ImpressionTracker for the REWARDED format. Once onAdLoaded hands the controller to the
 * tracker, ad info, markup, request id and watch state are read from it. Unit id, placement, size
 * and mediating SDK come from adWrapper. release runs the base release, then clears the tracker
 * and releases the wrapper.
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

public class MintegralRewardedAd2 extends ActivityAdWatcher implements AdTypeProvider {

    public final MediatorExtraData adWrapper;
    public final ImpressionTracker rewardedAd;

    public MintegralRewardedAd2(Object adController,
                                @Nullable List<String> rewardedVideoActivities,
                                MediatorExtraData adWrapper,
                                MintegralRewardedConfig config,
                                @Nullable EventBus eventBus) {
        super(rewardedVideoActivities, eventBus);
        // A weak reference keeps the watcher from holding the controller alive.
        setContainerRef(new WeakReference<>(adController));
        this.adWrapper = adWrapper;

        rewardedAd = new ImpressionTracker(
                config,
                adWrapper.getSdk(),
                AdFormat.REWARDED,
                AdObjectType.MINTEGRAL_REWARDED_OBJECT
        );
    }

    @Override
    public void release() {
        super.release();
        rewardedAd.clear();
        adWrapper.release();
    }

    @Override
    public AdContentType getWatchState() {
        // The watch state is the content type the tracker has determined.
        return rewardedAd.getType();
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return adWrapper.getSdk();
    }

    @Override
    public void stop() {
        rewardedAd.onDestroy();
    }


    @Nullable
    @Override
    public ViewGroup getContainer() {
        // Returns null whenever the wrapper's ad view is not a ViewGroup, including when it is
        // null.
        return (adWrapper.getAdView() instanceof ViewGroup) ? (ViewGroup) adWrapper.getAdView() : null;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adWrapper.getAdUnitId();
    }

    @Nullable
    @Override
    public AdDataHolder getAdInfo() {
        return rewardedAd;
    }

    @Nullable
    @Override
    public AdFormatType getAdType() {
        return AdFormatType.REWARDED_AD_JSON;
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        // The tracker's session id is used as the markup.
        return rewardedAd.getSessionId();
    }

    @Nullable
    @Override
    public String getRequestId() {
        return rewardedAd.getRequestId();
    }

    @Nullable
    @Override
    public String getAdSessionId() {
        return adWrapper.getPlacementId();
    }

    @NonNull
    @Override
    public AdSize getAdFormatInfo() {
        return adWrapper.getSize(AdFormat.REWARDED);
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        // Always MINTEGRAL, while getSdk returns the wrapper's mediating SDK.
        return AdSdk.MINTEGRAL;
    }

    @Override
    public void onAdLoaded(@Nullable Object adController) {
        rewardedAd.setRef(new WeakReference<>(adController));
    }

    @Nullable
    @Override
    public String getAdId(@Nullable Object adController) {
        // Prefers the wrapper's marker for the MINTEGRAL and mediating-SDK pair when it is
        // non-empty; otherwise falls back to the tracker's ad id. The argument is ignored.
        return !TextUtils.isEmpty(adWrapper.getMarkerIfSame(getAdSdk(), getSdk())) ? adWrapper.getMarkerIfSame(getAdSdk(), getSdk()) : rewardedAd.getAdId();
    }

    @Nullable
    @Override
    public String getAdMediaId() {
        return null;
    }
}
