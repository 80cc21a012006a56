package p.haeg.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;

import java.lang.ref.WeakReference;

/**
 * Accessor for the Fyber banner Ad SDK.
 */
public class FyberBannerAdapter extends AdNetworkBase {
    public final WeakReference<Object> adObjectRef;
    public final MediatorExtraData adInfo;
    public final FyberAdLoader adSpotController;

    /**
     * Constructs a new instance of {@code FyberBannerAdapter}.
     *
     * @param container  the container object for the adNetworkObject
     * @param adInfo     the MediatorExtraData object describing the ad
     * @param adSpot     the config object passed to the ad spot controller
     */
    public FyberBannerAdapter(Object container, MediatorExtraData adInfo, BannerPlacementConfig adSpot) {
        this.adObjectRef = new WeakReference<>(container);
        this.adInfo = adInfo;
        this.adSpotController = new FyberAdLoader(adSpot, adInfo.getMediationSdk(), AdFormat.BANNER, adInfo.getBundleOrDefault(getSpotIdKey(adInfo.getMediationSdk())),
                new FyberReflectionIds(
                        AdObjectType.FYBER_BANNER_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER,
                        AdObjectType.FYBER_BANNER_CID,
                        AdObjectType.FYBER_BANNER_OBJECT_INNER_ACTIVE_FULL_SCREEN_UNIT_CONTROLLER,
                        AdObjectType.FYBER_BANNER_FULL_SCREEN_UNIT_CONTROLLER,
                        AdObjectType.FYBER_BANNER_INNER_ACTIVE_AD_SPOT,
                        AdObjectType.FYBER_BANNER_VAST_TAG,
                        AdObjectType.FYBER_BANNER_VAST_ESCAPED_TAG,
                        AdObjectType.UNCACHEABLE,
                        AdObjectType.FYBER_BANNER_TNS_RESPONSE
                )
        );
    }

    /**
     * Returns the SDK used by the ad network.
     *
     * @return the Fyber SDK
     */
    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.FYBER;
    }

    /**
     * Reloads the ad spot controller's config.
     */
    @Override
    public void stop() {
        adSpotController.clear();
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        return adObjectRef.get() instanceof ViewGroup ? (ViewGroup) adObjectRef.get() : null;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @Nullable
    @Override
    public AdDataHolder getAdInfo() {
        return adSpotController;
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        return adSpotController.getMarkup();
    }

    @Nullable
    @Override
    public String getRequestId() {
        return adSpotController.getAdvertiserDomain();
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
    public void onAdLoaded(@Nullable Object result) {
        adSpotController.setRef(new WeakReference<>(result));
    }

    @Override
    public void startMonitoring() {
    }


    /**
     * Gets the AdSpot for the ad network.
     *
     * @return the AdSpot for the ad network
     */
    @Nullable
    public InneractiveAdSpot getAdSpot() {
        return adSpotController.getAdSpot();
    }

    @Override
    public void release() {
        // unregister listener for hierarchy change for android compatible container views.
        if (adObjectRef.get() != null && adObjectRef.get() instanceof ViewGroup) {
            ((ViewGroup) adObjectRef.get()).setOnHierarchyChangeListener(null);
        }

        adObjectRef.clear();
        adSpotController.reset();
        adInfo.release();
    }

    /**
     * Gets Fyber SDK banner creative id from the ad spot controller
     * @return creativeId
     */
    @Nullable
    @Override
    public String getAdId(@Nullable Object adObjectRef) {
        return adSpotController.getCreativeId();
    }


    public final String getSpotIdKey(AdSdk adSdk) {
        switch (adSdk) {
            case MAX: {
                return "placement_id";
            }
            default:{
                return "spotId";
            }
        }
    }
}
