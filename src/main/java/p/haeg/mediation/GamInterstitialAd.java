package p.haeg.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GamInterstitialAd extends ActivityAdWatcher {

    public final BannerAdData dataLoader;
    public final AdTemplateParser adParser;
    public final MediatorExtraData adInfo;
    public String parsedAdId;

    /**
     * Constructs a new GamInterstitialAd with the given parameters.
     * Initializes the ad data loader.
     *
     * @param adObject      The interstitial ad object from Google Ad Manager
     * @param urls          Optional list passed to the base watcher
     * @param adInfo        Metadata and configuration information for the ad
     * @param adParser      Parser for extracting data from the ad object
     * @param eventListener Lifecycle listener for ad events
     */
    public GamInterstitialAd(Object adObject,
            @Nullable List<String> urls,
            MediatorExtraData adInfo,
            AdTemplateParser adParser,
            @Nullable EventBus eventListener) {

        super(urls, eventListener);

        this.setContainerRef(new WeakReference<>(adObject));
        this.adInfo = adInfo;
        this.adParser = adParser;
        this.dataLoader = new BannerAdData(this.adParser, this.adInfo.getAdNetworkSdk(), AdFormat.INTERSTITIAL, AdObjectType.GAM_INTERSTITIAL_JSON);
    }

    /**
     * Releases resources and clears the parsed ad ID.
     * Cleans up the ad info and calls the superclass release method.
     */
    @Override
    public void release() {
        super.release();
        parsedAdId = null;
        adInfo.clear();
    }

    /**
     * Returns the SDK type identifier for Google Ad Manager.
     *
     * @return The SDK type identifier for Google Ad Manager
     */
    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.GAM;
    }

    /**
     * Gets the ad unit ID.
     *
     * @return The ad unit ID
     */
    @NonNull
    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    /**
     * Gets the ad request data container.
     *
     * @return The ad request data, or null if not available
     */
    @Nullable
    @Override
    public AdDataHolder<?> getAdInfo() {
        return dataLoader;
    }

    /**
     * Gets the data held by the ad request data container.
     *
     * @return The data, or null if not available
     */
    @Nullable
    @Override
    public String getAdSessionId() {
        return dataLoader != null ? dataLoader.getPubContent() : null;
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
     * Gets the ad format information (interstitial size).
     *
     * @return AdSize configured for interstitial format
     */
    @NonNull
    @Override
    public AdSize getAdFormatInfo() {
        return adInfo.getAdSize(AdFormat.INTERSTITIAL);
    }

    /**
     * Gets the ad network SDK type.
     *
     * @return AdSdk type for the network
     */
    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return adInfo.getAdNetworkSdk();
    }

    /**
     * Called when the ad is loaded, updates the data loader and resolves the ad ID.
     *
     * @param ad The loaded ad object
     */
    @Override
    public void onAdLoaded(@Nullable Object ad) {
        if (dataLoader != null && getContainerRef() != null) {
            dataLoader.setRef(getContainerRef());
        }
        parsedAdId = adInfo.getMarkerIfSame(this.getAdSdk(), this.getSdk());
    }

    /**
     * Retrieves and parses the ad ID from the ad object.
     * Uses caching to avoid repeated parsing of the same data.
     *
     * @return The parsed ad ID, or null if not available
     */
    @NonNull
    @Override
    public String getAdId(@Nullable Object ad) {
        if (!TextUtils.isEmpty(parsedAdId)) {
            return parsedAdId;
        }

        String adResult = adParser.findMatchingCid(ad, this.getAdSdk(), AdFormat.INTERSTITIAL);

        if (adResult != null) {
            parsedAdId = parseAdId(adResult);
        }

        return parsedAdId;
    }

    /**
     * Parses the ad ID from the provided data string using the configured regex.
     * When a match is found, returns the part of it after the first "=".
     *
     * @param data The data string containing the ad ID
     * @return The parsed ad ID, or null if not found
     */
    @Nullable
    public final String parseAdId(@NonNull String data) {
        Pattern r = Pattern.compile(adParser.getCurrentCid().getReg());
        Matcher m = r.matcher(data);
        if (m.find()) {
            if (m.group(0) != null) {
                return m.group(0).split("=")[1];
            }
        }
        return null;
    }

    @Override
    public void stop() {
    }

    @Nullable
    @Override
    public String getRequestId() {
        return null;
    }
}
