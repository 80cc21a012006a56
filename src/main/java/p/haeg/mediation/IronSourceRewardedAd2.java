/*
 * Wraps an ironSource rewarded ad for monitoring. The ad object is kept as a weak container
 * reference, and the mediator data supplies placement, network id, size and mediating SDK. An
 * BaseAdData holder supplies content type, ad type, request id and a version string. onAdLoaded
 * passes the loaded object into that holder, and release clears the parent's state, then the
 * holder, then the mediator data.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class IronSourceRewardedAd2 extends ActivityAdWatcher implements AdTypeProvider {

    public final BaseAdData<Object> adapter;
    public final MediatorExtraData adUnit;
    public final boolean bidding;

    public IronSourceRewardedAd2(
            Object obj,
            @Nullable List<String> requiredClasses,
            MediatorExtraData adUnit,
            @Nullable EventBus lifecycle,
            BaseAdData<Object> adapter,
            boolean bidding
    ) {
        super(requiredClasses, lifecycle);
        // Held weakly so this wrapper does not keep the network's ad object alive.
        setContainerRef(new WeakReference<>(obj));
        this.adUnit = adUnit;
        this.adapter = adapter;
        this.bidding = bidding;
    }

    @Override
    public boolean shouldMonitor() {
        // Monitoring runs when the mediating SDK is ironSource or LevelPlay, or whenever the ad
        // came through bidding, whatever the mediator.
        return (getAdSdk() == AdSdk.IRONSOURCE || getAdSdk() == AdSdk.LEVELPLAY || bidding);
    }

    @NonNull
    @Override
    public AdContentType getWatchState() {
        return adapter.getType();
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        // Always reports ironSource as the network, while getAdSdk reports the mediating SDK from
        // adUnit.
        return AdSdk.IRONSOURCE;
    }

    @Override
    public void stop() {
        if (adapter != null) {
            adapter.clear();
        }
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adUnit.getPlacement();
    }

    @Nullable
    @Override
    public AdFormatType getAdType() {
        return adapter != null ? adapter.getJsonConfig() : null;
    }

    @Nullable
    @Override
    public AdDataHolder<?> getAdInfo() {
        return adapter;
    }

    @Nullable
    @Override
    public String getRequestId() {
        return adapter != null ? adapter.getSessionId() : null;
    }

    @Override
    public void onAdLoaded(@Nullable Object o) {
        adapter.setRef(new WeakReference<>(o));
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
        if (adapter != null) {
            adapter.onDestroy();
        }
        adUnit.clearAll();
    }

    @NonNull
    @Override
    public String getAdId(@Nullable Object o) {
        // Returns the holder's version rather than serializing the argument, which is ignored;
        // with no holder it gives an empty string.
        return adapter != null ? adapter.getVersion() : "";
    }

    @Nullable
    @Override
    public String getAdSessionId() {
        return null;
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return null;
    }
}
