/*
 * Reads identity data for a GAM banner. The container is held weakly, and a data provider reads
 * the banner's JSON through the config parser holder. On load, the provider gets the container
 * reference and the ad id is cached from the mediator data's marker. When no id is cached, getAdId
 * searches for a matching cid and cuts the id out with the configured regex. release drops the
 * hierarchy listener, the cached id and the mediator data.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GamBannerAdapter2 extends AdNetworkBase {
    public String cachedAdUnitId;
    public final WeakReference<Object> viewRef;
    public final MediatorExtraData adInfo;
    public final AdUnitParserHolder adUnitParser;
    public final AdViewDataProvider adSpotController;

    /**
     * Constructs a new instance of {@code GamBannerAdapter2}.
     *
     * @param container  the container object for the adNetworkObject
     * @param adInfo     the MediatorExtraData object describing the ad
     * @param adUnitParser    the {@link AdUnitParserHolder} object providing methods for retrieving config data.
     */
    public GamBannerAdapter2(Object container, MediatorExtraData adInfo, AdUnitParserHolder adUnitParser) {
        this.viewRef = new WeakReference<>(container);
        this.adInfo = adInfo;
        this.adUnitParser = adUnitParser;
        this.adSpotController = new AdViewDataProvider(adUnitParser, adInfo.getMediationSdk(), AdFormat.BANNER, AdObjectType.GAM_BANNER_JSON);
    }

    /**
     * Returns the SDK used by the ad network.
     *
     * @return the GAM SDK
     */
    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.GAM;
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        // The container comes from the mediator data's ad view, not from viewRef.
        return adInfo.getAdView() instanceof ViewGroup ? (ViewGroup) adInfo.getAdView() : null;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @Nullable
    @Override
    public AdDataHolder<?> getAdInfo() {
        return adSpotController;
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        // Markup is the provider's raw data, or null when there is no provider.
        return adSpotController != null ? adSpotController.getData() : null;
    }

    @Nullable
    @Override
    public String getAdSessionId() {
        return adInfo.getPlacement();
    }

    @NonNull
    @Override
    public AdSize getAdFormatInfo() {
        return adInfo.getAdSize(AdFormat.BANNER);
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return adInfo.getMediationSdk();
    }

    @Override
    public void onActivityChanged(Activity activity) {
    }

    @Override
    public void stop() {
    }

    @Override
    public void startMonitoring() {
    }

    @Nullable
    @Override
    public String getRequestId() {
        // No request id is available for GAM banners.
        return null;
    }

    @Override
    public void onAdLoaded(@Nullable Object result) {
        if (adSpotController != null) {
            adSpotController.setRef(viewRef);
        }
        // Runs on every load, so the mediator data's marker overwrites any earlier cached id, and
        // getAdId then returns it without parsing.
        cachedAdUnitId = adInfo.getMarkerIfSame(getAdSdk(), getSdk());
    }

    @Override
    public void release() {
        // unregister listener for hierarchy change for android compatible container views.
        if (viewRef.get() != null && viewRef.get() instanceof ViewGroup) {
            ((ViewGroup) viewRef.get()).setOnHierarchyChangeListener(null);
            // The weak reference is cleared only when the container is a ViewGroup. Other
            // containers are left referenced until they are collected.
            viewRef.clear();
        }
        // Clearing the cache makes the next getAdId search again.
        cachedAdUnitId = null;
        adInfo.release();
    }

    @NonNull
    @Override
    public String getAdId(@Nullable Object adObjectRef) {
        // A non-empty cached id skips the search. An empty string counts like null and starts a
        // new search.
        if (!TextUtils.isEmpty(cachedAdUnitId)) {
            return cachedAdUnitId;
        }
        String adUnitId = adUnitParser.findMatchingCid(adObjectRef, getAdSdk(), AdFormat.BANNER);
        if (adUnitId != null) {
            // If nothing matches, the cache is left unchanged and the method returns its current
            // value.
            cachedAdUnitId = extractMatch(adUnitId);
        }
        return cachedAdUnitId;
    }

    /**
     * Returns the part after '=' of the first match of the configured pattern, or null if none.
     */
    @Nullable
    public final String extractMatch(@NonNull String adUnitId) {
        // The pattern is compiled on each call from the current cid's regex. The whole match must
        // contain '=': for a match "x=abc/def=1", split gives "abc/def", the text between the
        // first and second '='.
        Pattern pattern = Pattern.compile(adUnitParser.getCurrentCid().getReg());
        Matcher matcher = pattern.matcher(adUnitId);
        if (matcher.find() && matcher.group(0) != null) {
            return matcher.group(0).split("=")[1];
        }
        return null;
    }
}
