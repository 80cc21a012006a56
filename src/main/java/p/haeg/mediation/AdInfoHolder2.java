/*
 * Wraps one interstitial ad for an activity watcher and answers the watcher's identity, size and
 * SDK questions by reading `adData` (the mediator's data) and `state`. The constructor keeps the
 * main impression object only through a weak reference, installed as the container. `onAdLoaded`
 * records which activity shows the ad. `release` tears down the parent first, then `state`, then
 * `adData`.
 */
package p.haeg.mediation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class AdInfoHolder2 extends ActivityAdWatcher implements AdTypeProvider {
    public final VastConfig state;
    public final AdFormatType listenerHolder;
    public final MediatorExtraData adData;


    public AdInfoHolder2(Object mainImpressionRef, @Nullable List<String> viewWhitelistNames, MediatorExtraData adData, @Nullable AdFormatType listenerHolder, VastConfig state, @Nullable EventBus eventBus) {
        super(viewWhitelistNames, eventBus);
        // A weak reference lets the impression object be collected even while this holder is still
        // alive.
        final WeakReference mainImpressionRefWeak = new WeakReference<Object>(mainImpressionRef);
        setContainerRef(mainImpressionRefWeak);
        this.adData = adData;
        this.listenerHolder = listenerHolder;
        this.state = state;
    }

    /**
     * @return the identifier to report the ad by
     */
    @NonNull
    @Override
    public String getAdId(@Nullable Object ad) {
        // Asks `adData` for a marker matched against this holder's fixed SDK and the mediator's
        // SDK. A null or empty marker falls back to the version string held in `state`.
        final String resolved = adData.getMarkerIfSame(getAdSdk(), getSdk());
        return resolved != null && !resolved.isEmpty() ? resolved : state.getVersion();
    }

    @NonNull
    @Override
    public AdContentType getWatchState() {
        // When `state` is null, this reports UNKNOWN.
        return state != null ? state.getType() : AdContentType.UNKNOWN;
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return adData.getSdk();
    }

    @Override
    public void stop() {
        state.clear();
    }

    @Nullable
    @Override
    public String getRequestId() {
        return state.getSessionId();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adData.getAdUnitId();
    }

    @Nullable
    @Override
    public AdDataHolder<?> getAdInfo() {
        return state;
    }

    @Nullable
    @Override
    public AdFormatType getAdType() {
        return listenerHolder;
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return state.getAdId();
    }

    @Nullable
    @Override
    public String getAdMediaId() {
        return state.getPlacement();
    }

    @Nullable
    @Override
    public String getAdSessionId() {
        return adData.getPlacementId();
    }

    @NonNull
    @Override
    public AdSize getAdFormatInfo() {
        // The size is always looked up for the interstitial format.
        return adData.getAdSize(AdFormat.INTERSTITIAL);
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        // A fixed constant, which `getAdId` compares against the mediator's SDK.
        return AdSdk.CHARTBOOST;
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // Prefers the loaded object when it is itself an Activity, otherwise the watcher's current
        // activity. When neither exists, the reference in `state` is left unchanged.
        if (ad instanceof Activity) {
            state.setRef(new WeakReference<Object>(ad));
        } else if (this.getActivity() != null) {
            state.setRef(new WeakReference<Object>(this.getActivity()));
        }
    }

    @Override
    public void release() {
        super.release();
        state.onDestroy();
        adData.release();
    }


}
