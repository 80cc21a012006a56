/*
 * Watches a Facebook rewarded ad and answers the tracker's queries through a FacebookRewardedAd
 * data holder created for the mediator's SDK. The container and the loaded partner ad are both
 * held by weak references, so this wrapper does not keep them alive. Request and ad IDs come from
 * the holder, while ad unit, placement, size and SDK come from the mediator extra data; markup and
 * media ID are always null. stop and release both destroy the holder, and release also releases
 * the extra data.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class FacebookRewardedAdWrapper extends ActivityAdWatcher implements AdTypeProvider {

    public final MediatorExtraData adInfo;
    public final FacebookRewardedAd fbAdapter;


    public FacebookRewardedAdWrapper(Object container, @Nullable List<String> packages, MediatorExtraData adInfo, @Nullable EventBus bus) {
        super(packages, bus);
        setContainerRef(new WeakReference<>(container));
        this.adInfo = adInfo;
        this.fbAdapter = new FacebookRewardedAd(this.adInfo.getSdk());
    }

    @NonNull
    @Override
    public String getAdId(@Nullable Object object) {
        return fbAdapter.getRequestId();
    }

    @Override
    public AdContentType getWatchState() {
        return fbAdapter.getType();
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        // Fixed to FACEBOOK, whereas getAdSdk reports the SDK stored in the mediator data.
        return AdSdk.FACEBOOK;
    }

    @Override
    public void stop() {
        fbAdapter.onDestroy();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @Nullable
    @Override
    public AdDataHolder getAdInfo() {
        return fbAdapter;
    }

    @Nullable
    @Override
    public AdFormatType getAdType() {
        return AdFormatType.REWARDED_AD_JSON;
    }

    @Nullable
    @Override
    public String getRequestId() {
        return fbAdapter.getRequestId();
    }

    @Nullable
    @Override
    public String getAdSessionId() {
        // The session ID reported is the mediator's placement ID.
        return adInfo.getPlacementId();
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return null;
    }

    @Nullable
    @Override
    public String getAdMediaId() {
        return null;
    }

    @NonNull
    @Override
    public AdSize getAdFormatInfo() {
        return adInfo.getAdSize(AdFormat.REWARDED);
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return adInfo.getSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object partnerAd) {
        fbAdapter.setRef(new WeakReference<>(partnerAd));
    }

    @Override
    public void release() {
        super.release();
        fbAdapter.onDestroy();
        adInfo.release();
    }
}
