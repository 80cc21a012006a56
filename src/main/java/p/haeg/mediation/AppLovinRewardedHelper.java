/*
 * Clears cached AppLovin rewarded state for one ad, with the target chosen by the SDK fixed at
 * construction. dispatchByNetwork sends ADMOB and GAM to the renderer path and MAX and APPLOVIN to
 * the adapter path, and ignores any other SDK. Each path first checks that its class exists at
 * runtime, then reaches the live object from the context's ad object through
 * ReflectionUtils.findObject. Each returns quietly as soon as a piece is missing.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.applovin.mediation.adapters.AppLovinMediationAdapter;
import com.google.ads.mediation.applovin.AppLovinRewardedRenderer;

import java.util.Map;

/**
 * <p>This class handles AppLovin rewarded cleaning</p>
 *
 * <p>Depending on the SDK, it cleans either the AppLovinRewardedRenderer (ADMOB / GAM)
 * or the AppLovinMediationAdapter (MAX / APPLOVIN)</p>
 *
 * <p>The objects and fields are reached through reflection.</p>
 */
public class AppLovinRewardedHelper {

    // <editor-fold defaultstate="collapsed" desc="VARIABLES">

    public final AdSdk adSdk;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="CONSTRUCTOR">

    public AppLovinRewardedHelper(@NonNull AdSdk adSdk) {
        this.adSdk = adSdk;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="DISPATCHER">

    public void dispatchByNetwork(@NonNull RefStringConfigAdNetworksDetails adNetworksDetails, @NonNull final MediatorExtraData adContext) {
        // The SDK is final, so every call on one helper takes the same branch.
        switch (adSdk) {
            case ADMOB:
            case GAM:
                cleanAppLovinRenderer(adNetworksDetails, adContext);
                break;
            case MAX:
            case APPLOVIN:
                cleanMaxAdapter(adNetworksDetails, adContext);
                break;
            default:
                // - Does nothing
                break;
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="APPLOVIN RENDERER CLEANING">

    /**
     * <p>This method is to clean the AppLovinRewardedRenderer</p>
     * <p>The renderer holds a Map field whose name comes from the config key</p>
     * <p>If the map exists, the zone id of the adContext is removed from it</p>
     */
    public final void cleanAppLovinRenderer(@NonNull final RefStringConfigAdNetworksDetails adNetworksDetails, @NonNull final MediatorExtraData adContext) {
        // Checking the class first keeps the typed reference to AppLovinRewardedRenderer below
        // from failing when that class is absent at runtime.
        if (!AdUtils.isClassPresentCached("com.google.ads.mediation.applovin.AppLovinRewardedRenderer")) {
            return;
        }

        // - We get the Zone ID
        if (adContext.getBundle() == null) {
            return;
        }
        // The key to remove is the bundle's zone_id entry; with no bundle or an empty id there is
        // nothing to remove, so the method returns.
        String zoneId = adContext.getBundle().getString("zone_id");
        if (TextUtils.isEmpty(zoneId)) {
            return;
        }

        // - We need the renderer instance that holds the map
        AppLovinRewardedRenderer appLovinRenderer =
                ReflectionUtils.findObject(AdObjectType.APPLOVIN_REWARDED_INTERNAL_AD, AppLovinRewardedRenderer.class, adContext.getAdObject(), adNetworksDetails.getMd());

        // Null when findObject, given the ad object and the config's md value, cannot produce a
        // renderer.
        if (appLovinRenderer == null) {
            return;
        }

        // The field name comes from the config key rather than being fixed in code; a null result
        // skips the removal.
        Map invalidZoneIdMap = ReflectionHelper.getFieldValue(appLovinRenderer, adNetworksDetails.getKey(), Map.class);

        if (invalidZoneIdMap != null) {
            try {
                // Only this ad's zone id entry is removed and other zones stay. An exception from
                // the map, such as an unsupported remove, is logged instead of propagating.
                invalidZoneIdMap.remove(zoneId);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="APPLOVIN CLEANING">

    /**
     * <p>This method is to clean the AppLovinMediationAdapter (MAX)</p>
     * <p>The field loadedRewardedAd needs to be cleaned</p>
     * <p>Because it is private access, we will need reflection</p>
     */
    public final void cleanMaxAdapter(@NonNull final RefStringConfigAdNetworksDetails adNetworksDetails, @NonNull final MediatorExtraData adContext) {
        // Same class-presence guard as the renderer path, here for the MAX adapter class.
        if (!AdUtils.isClassPresentCached("com.applovin.mediation.adapters.AppLovinMediationAdapter")) {
            return;
        }

        // - This is to clean the loadedRewardedAd from the AppLovin Mediation Adapter
        AppLovinMediationAdapter applovinAdapter =
                ReflectionUtils.findObject(AdObjectType.APPLOVIN_REWARDED_ADAPTER_MAX, AppLovinMediationAdapter.class, adContext.getAdObject(), adNetworksDetails.getMd());

        if (applovinAdapter == null) {
            return;
        }

        // Unlike the renderer path, the field name here is fixed in code and not read from the
        // config.
        ReflectionHelper.clearField(applovinAdapter, "loadedRewardedAd");
    }

    // </editor-fold>
}
