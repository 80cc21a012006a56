/*
 * Watches a rewarded ad for the AdSdk.APPLOVIN network. Activity watching is left to
 * ActivityAdWatcher. Ad queries are answered from two sources. adData supplies the unit id,
 * placement, size and network, and adWrapper supplies content type, markup, request id, ad id and
 * info. Both the container and each loaded ad are held through weak references, so neither is kept
 * alive by this watcher. stop ends monitoring and then clears both sources.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class AppLovinRewardedAd extends ActivityAdWatcher implements AdTypeProvider {

    public final MediatorExtraData adData;
    /**
     * Comes from the constructor parameter named listener; it may be null, and getAdType returns
     * it unchanged.
     */
    public final AdFormatType formatType;
    public final AppLovinAdResponse adWrapper;

    public AppLovinRewardedAd(@Nullable Object appLovinObject, @Nullable List<String> adViews, @NonNull
            MediatorExtraData mediatorExtraData, @Nullable AdFormatType listener,
                       @NonNull AppLovinAdResponse appLovinAdWrapper, @Nullable
                       EventBus eventDispatcher) {
        super(adViews, eventDispatcher);
        // The container is held weakly, so it can be collected while watched.
        setContainerRef(new WeakReference<Object>(appLovinObject));
        adData = mediatorExtraData;
        formatType = listener;
        adWrapper = appLovinAdWrapper;
    }

    @Override
    public void stop() {
        super.stopMonitoring();
        adWrapper.clear();
        adData.clear();
    }

    @Override
    public AdContentType getWatchState() {
        return adWrapper.getType();
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.APPLOVIN;
    }

    @Override
    public void release() {
        adWrapper.onDestroy();
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return adWrapper.getXml();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adData.getAdUnitId();
    }

    @Nullable
    @Override
    public AdDataHolder getAdInfo() {
        return adWrapper;
    }

    @Nullable
    @Override
    public AdFormatType getAdType() {
        return formatType;
    }

    @Nullable
    @Override
    public String getRequestId() {
        // The request id reported is the wrapper's version value.
        return adWrapper.getVersion();
    }

    @Nullable
    @Override
    public String getAdMediaId() {
        // No media id is available for this format, so null is always returned.
        return null;
    }

    @Nullable
    @Override
    public String getAdSessionId() {
        // Reports the placement as the session id.
        return adData.getPlacement();
    }

    @NonNull
    @Override
    public AdSize getAdFormatInfo() {
        return adData.getSize(AdFormat.REWARDED);
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return adData.getAdNetworkSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object loadedAd) {
        adWrapper.setRef(new WeakReference<Object>(loadedAd));
    }

    @Nullable
    @Override
    public String getAdId(@Nullable Object loadedAd) {
        // The loadedAd argument is ignored; the id always comes from the wrapper.
        return adWrapper.getAdId();
    }
}
