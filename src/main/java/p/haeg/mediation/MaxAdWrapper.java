/*
 * Adapts a loaded ad view and its request data to the ad-result getters, as an ActivityAdWatcher
 * tied to a list of activity names. Placement, network id, SDK type and size come from the
 * MediatorExtraData. Adapter version and creative id come from the request data. onAdLoaded stores
 * the ad object weakly in the request data, and release clears both holders.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class MaxAdWrapper extends ActivityAdWatcher implements AdLoadResult {

    public final MediatorExtraData adData;
    public final BaseAdData<Object> adRequestData;

    public MaxAdWrapper(
            Object adView,
            @Nullable List<String> activities, MediatorExtraData adData, BaseAdData<Object> adRequestData, @Nullable EventBus lifecycle
    ) {
        super(activities, lifecycle);
        // The view is held weakly, so this wrapper does not keep it alive.
        setContainerRef(new WeakReference<>(adView));
        this.adData = adData;
        this.adRequestData = adRequestData;
    }


    @NonNull
    @Override
    public String getAdUnitId() {
        return adData.getPlacement();
    }

    @Nullable
    @Override
    public AdDataHolder<Object> getAdInfo() {
        return adRequestData;
    }

    @NonNull
    @Override
    public String getAdId(@Nullable Object adObject) {
        return adRequestData.getVersion();
    }

    @Nullable
    @Override
    public String getRequestId() {
        // The request data's payload counts as the creative id only when it is a String; any other
        // type, including null, gives null.
        if (adRequestData.getData() instanceof String) {
            return (String) adRequestData.getData();
        }
        return null;
    }

    @Nullable
    @Override
    public String getAdSessionId() {
        return null;
    }

    @Nullable
    @Override
    public String getAdMediaId() {
        return adData.getNetworkId();
    }

    @NonNull
    @Override
    public AdSize getAdFormatInfo() {
        return adData.getSize(AdFormat.INTERSTITIAL);
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return adData.getSdk();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.ADCOLONY;
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        adRequestData.setRef(new WeakReference<>(adObject));
    }

    @Override
    public void stop() {

    }

    @Override
    public void release() {
        super.release();
        // The null checks let release finish, after the watcher's own release, even when the
        // wrapper was built without extra or request data.
        if (adData != null) {
            adData.clearAll();
        }
        if (adRequestData != null) {
            adRequestData.onDestroy();
        }
    }
}
