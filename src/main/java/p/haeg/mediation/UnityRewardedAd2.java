/*
 * Wraps a Unity rewarded ad for monitoring. It keeps the ad object as a weak container reference
 * and delegates content, request id, bid response and version to an BaseAdData holder. Loading
 * ignores the object passed to onAdLoaded and feeds the stored container reference instead.
 * serialize feeds its own argument before reading the version.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class UnityRewardedAd2 extends ActivityAdWatcher implements AdTypeProvider {

    public final BaseAdData<Object> adapter;
    public final MediatorExtraData adUnit;
    public final boolean bidding;

    public UnityRewardedAd2(
            Object obj,
            @Nullable List<String> requiredClasses,
            MediatorExtraData adUnit,
            @Nullable EventBus lifecycle,
            BaseAdData<Object> adapter,
            boolean bidding
    ) {
        super(requiredClasses, lifecycle);
        setContainerRef(new WeakReference<>(obj));
        this.adUnit = adUnit;
        this.adapter = adapter;
        this.bidding = bidding;
    }

    @Nullable
    @Override
    public String getRequestId() {
        // The request id is extracted from the tracked ad held by the parent, not from state
        // stored in the holder.
        return adapter.getCustomId(getContainerObject());
    }

    @Override
    public boolean shouldMonitor() {
        // The condition tests for ironSource or LevelPlay as the mediator, or bidding. A Unity ad
        // mediated elsewhere without bidding is therefore not monitored.
        return (getAdSdk() == AdSdk.IRONSOURCE || getAdSdk() == AdSdk.LEVELPLAY || bidding);
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.UNITY;
    }

    @Override
    public void stop() {
        adapter.clear();
    }

    @Nullable
    @Override
    public String getAdSessionId() {
        return adapter != null ? adapter.getAdId() : null;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adUnit.getPlacement();
    }

    @Nullable
    @Override
    public AdFormatType getAdType() {
        return adapter != null ? adapter.getJsonConfig() : AdFormatType.REWARDED_AD_JSON;
    }

    @Nullable
    @Override
    public AdDataHolder<?> getAdInfo() {
        return adapter;
    }

    @Override
    public void onAdLoaded(@Nullable Object ignored) {
        WeakReference<Object> containerRef = getContainerRef();
        // Nothing is fed to the holder when the parent has no container reference.
        if (containerRef != null) {
            adapter.setRef(containerRef);
        }
    }

    @Nullable
    @Override
    public String getAdMediaId() {
        return adUnit.getNetworkId();
    }

    @NonNull
    @Override
    public AdSize getAdFormatInfo() {
        return adUnit.getSize(AdFormat.REWARDED);
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return adUnit.getSdk();
    }

    @Override
    public void release() {
        super.release();
        adapter.onDestroy();
        adUnit.clearAll();

    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return null;
    }

    @NonNull
    @Override
    public String getAdId(@Nullable Object o) {
        // Feeds the argument into the holder before reading the version, so every call also
        // updates the holder with that object.
        adapter.setRef(new WeakReference<>(o));
        return adapter.getVersion();
    }
}
