/*
 * Adapts a rewarded ad to the watcher interface by sending each query to one of two collaborators.
 * The loader holds data read from the loaded ad. The network event holds the placement, network
 * id, size, network and payload. The constructor keeps the ad only through a weak reference.
 * onAdLoaded feeds the ad to the loader, show refreshes the loader, and release resets both
 * collaborators after the base cleanup.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class FyberRewardedAd extends ActivityAdWatcher implements AdTypeProvider {

    public final FyberAdLoader loader;
    public final MediatorExtraData adEvent;

    public FyberRewardedAd(Object ad, @Nullable List<String> lifecycle,
                           MediatorExtraData adEvent, FyberAdLoader loader,
                           @Nullable EventBus events) {
        super(lifecycle, events);
        setContainerRef(new WeakReference<>(ad));
        this.adEvent = adEvent;
        this.loader = loader;
    }

    @Override
    public void release() {
        // The base cleanup runs first, then the loader and event state are cleared, so a later ad
        // needs a fresh onAdLoaded before the getters return data again.
        super.release();
        loader.reset();
        adEvent.clearAll();
    }

    @Override
    public @NonNull
    AdSdk getSdk() {
        return AdSdk.FYBER;
    }

    @Override
    public void stop() {
        loader.clear();
    }

    @Override
    public @Nullable
    String getAdSessionId() {
        // The value reported as the creative id is the loader's video URL.
        return loader.getVideoUrl();
    }

    @Override
    public @NonNull
    String getAdUnitId() {
        return adEvent.getPlacement();
    }

    @Override
    public @Nullable
    AdDataHolder getAdInfo() {
        return loader;
    }

    @Override
    public AdFormatType getAdType() {
        return AdFormatType.REWARDED_AD_VAST;
    }

    @Override
    public @Nullable
    String getRequestId() {
        // A non-null event payload always wins and is cast to String. The loader's markup answers
        // only when there is no payload.
        return adEvent.getPayload() != null ? (String)adEvent.getPayload() : loader.getMarkup();
    }

    @Override
    public @Nullable
    String getAdMarkup() {
        return loader.getAdvertiserDomain();
    }

    @Override
    public @Nullable
    String getAdMediaId() {
        return adEvent.getNetworkId();
    }

    @Override
    public @NonNull
    AdSize getAdFormatInfo() {
        return adEvent.getSize(AdFormat.REWARDED);
    }

    @Override
    public @NonNull
    AdSdk getAdSdk() {
        return adEvent.getSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // The weak reference lets the loader read the ad without keeping it alive. A null ad is
        // wrapped and passed on unchanged.
        loader.setRef(new WeakReference<>(ad));
    }

    @Override
    public @Nullable
    String getAdId(@Nullable Object ad) {
        // The ad argument is ignored, and the token always comes from the loader.
        return loader.getCreativeId();
    }
}
