package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class FyberInterstitialAd2 extends ActivityAdWatcher implements AdTypeProvider {

    public final MediatorExtraData adInfo;
    public final FyberAdLoader adController;

    /**
     * Creates a new Fyber interstitial ad watcher
     * @param adObject The interstitial ad object
     * @param urls Optional list passed to the base watcher
     * @param adInfo Extra data and metadata for the ad
     * @param adController Loader for the Fyber ad
     * @param eventListener Listener for ad events (nullable)
     */
    public FyberInterstitialAd2(Object adObject, @Nullable List<String> urls, MediatorExtraData adInfo, FyberAdLoader adController, @Nullable EventBus eventListener) {
        super(urls, eventListener);
        this.setContainerRef(new WeakReference<>(adObject));
        this.adInfo = adInfo;
        this.adController = adController;
    }

    /**
     * Releases resources and resets related components
     */
    @Override
    public void release() {
        super.release();
        this.adController.reset();
        this.adInfo.clear();
    }

    /**
     * Returns the Fyber SDK identifier
     * @return The SDK type identifier
     */
    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.FYBER;
    }

    /**
     * Delegates to the ad controller
     */
    @Override
    public void stop() {
        adController.clear();
    }

    /**
     * Gets the ad markup from the ad controller
     * @return Ad markup, or null if not available
     */
    @Nullable
    @Override
    public String getAdMarkup() {
        return adController.getMarkup();
    }

    /**
     * Gets the ad unit identifier
     * @return Ad unit ID string from the ad info
     */
    @NonNull
    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    /**
     * Gets the ad controller reference
     * @return The ad controller implementing AdDataHolder
     */
    @Nullable
    @Override
    public AdDataHolder getAdInfo() {
        return adController;
    }

    /**
     * Returns the ad type for interstitial VAST format
     * @return AdFormatType.INTERSTITIAL_VAST
     */
    @Override
    public AdFormatType getAdType() {
        return AdFormatType.INTERSTITIAL_VAST;
    }

    /**
     * Gets the ad data from the controller
     * @return Ad data string, or null if not available
     */
    @Nullable
    @Override
    public String getAdSessionId() {
        return adController.getVideoUrl();
    }

    /**
     * Gets the creative ID from the controller
     *
     * @return The creative ID, or null if not available
     */
    @Nullable
    @Override
    public String getRequestId() {
        return adController.getCreativeId();
    }

    /**
     * Gets the ad info json
     *
     * @return AdInfo Json, or null if not available
     */
    @Nullable
    @Override
    public String getAdMediaId() {
        return adInfo.getNetworkId();
    }

    /**
     * Gets the ad format information
     * @return AdSize configured for interstitial format
     */
    @NonNull
    @Override
    public AdSize getAdFormatInfo() {
        return adInfo.getAdSize(AdFormat.INTERSTITIAL);
    }

    /**
     * Gets the ad network SDK type
     * @return AdSdk type for the network
     */
    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return adInfo.getAdNetworkSdk();
    }

    /**
     * Called when the ad is loaded, passes the loaded ad to the ad controller
     * @param ad The loaded ad object
     */
    @Override
    public void onAdLoaded(@Nullable Object ad) {
        adController.setRef(new WeakReference<>(ad));
    }

    /**
     * Gets the ad ID from the ad controller
     * @return Ad ID string, or null if not available
     */
    @Nullable
    @Override
    public String getAdId(@Nullable Object ad) {
        return adController.getCreativeId();
    }

}
