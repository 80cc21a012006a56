/*
 * Tracks a Chartboost rewarded ad that shows in its own activity, with the superclass watching the
 * given activity class names and the event bus. Per-ad values such as markup, version, placement
 * and request id come from the config holder. Ad unit id, session id, size and mediation SDK come
 * from the mediator data. When the ad loads, the holder gets a weak reference to the found
 * activity.
 */
package p.haeg.mediation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChartboostRewardedAdapter2 extends ActivityAdWatcher implements AdTypeProvider {

    public final VastConfig adapterInfo;
    public final MediatorExtraData adUnitInfo;
    public final AdFormatType adLoadListener;

    public ChartboostRewardedAdapter2(Object adView, @Nullable List<String> activity, MediatorExtraData adUnitInfo, @Nullable AdFormatType adLoadListener, VastConfig adapterInfo,@Nullable EventBus eventBus) {
        super(activity,eventBus);
        // Only a weak reference to the ad view is kept, so this adapter does not keep the view
        // alive.
        setContainerRef(new WeakReference<>(adView));
        this.adUnitInfo = adUnitInfo;
        this.adLoadListener = adLoadListener;
        this.adapterInfo = adapterInfo;
    }

    @NonNull
    @Override
    public String getAdId(@Nullable Object activity) {
        return adapterInfo.getVersion();
    }

    @NonNull
    @Override
    public AdContentType getWatchState() {
        // Falls back to UNKNOWN when no config holder was supplied.
        return adapterInfo != null ? adapterInfo.getType() : AdContentType.UNKNOWN;
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return adUnitInfo.getMediationSdk();
    }

    @Override
    public void stop() {
        adapterInfo.clear();
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return adapterInfo.getVersion();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adUnitInfo.getAdUnitId();
    }

    @Nullable
    @Override
    public AdDataHolder<?> getAdInfo() {
        return adapterInfo;
    }

    @Nullable
    @Override
    public AdFormatType getAdType() {
        return adLoadListener;
    }

    @Nullable
    @Override
    public String getAdMediaId() {
        return adapterInfo.getPlacement();
    }

    @Nullable
    @Override
    public String getRequestId() {
        return adapterInfo.getAdId();
    }

    @Nullable
    @Override
    public String getAdSessionId() {
        return adUnitInfo.getPlacement();
    }
    @NonNull
    @Override
    public AdSize getAdFormatInfo() {
        return adUnitInfo.getAdSize(AdFormat.REWARDED);
    }
    @NonNull
    @Override
    public AdSdk getAdSdk() {
        // Reports Chartboost as the ad's own network, while getSdk reports the mediation SDK taken
        // from the mediator data.
        return AdSdk.CHARTBOOST;
    }

    @Override
    public void onAdLoaded(@Nullable Object foundActivity) {
        // Prefers the object passed in when it is an Activity. Otherwise it uses the activity the
        // superclass tracks, and it does nothing when neither exists.
        if(foundActivity instanceof Activity){
            adapterInfo.setRef(new WeakReference<Object>(foundActivity));
        } else {
            if(this.getActivity() != null){
                adapterInfo.setRef(new WeakReference<Object>(this.getActivity()));
            }
        }
    }

    @Override
    public void release() {
        // Superclass cleanup runs first, then the mediator data is released.
        super.release();
        adUnitInfo.release();
    }
}
