/*
 * Picks one reflection-based cleanup by the AdSdk given at construction and applies it to an
 * adapter that ReflectionUtils finds inside the mediator's ad object, using the config details' md
 * value. For ADMOB and GAM it removes the bundle's zone id entry from a map field of an
 * ApplovinAdapter, named by the details' key. For APPLOVIN and MAX it clears the
 * loadedInterstitialAd field of an AppLovinMediationAdapter. Each step returns early when a class,
 * bundle, zone id or adapter is missing.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.applovin.mediation.ApplovinAdapter;
import com.applovin.mediation.adapters.AppLovinMediationAdapter;

import java.util.Map;

/**
 * AdapterCleaner routes to a specific cleaner and performs network-specific cleanup.
 */
public class AdapterCleaner {

    public final AdSdk sdk;

    public AdapterCleaner(@NonNull AdSdk sdk) {
        this.sdk = sdk;
    }

    public void routeDetails(@NonNull RefStringConfigAdNetworksDetails details,
                             @NonNull MediatorExtraData mediatorExtraData) {
        // Any other AdSdk value falls to default, and no cleanup runs.
        switch (sdk) {
            case ADMOB:
            case GAM:
                removeZoneEntry(details, mediatorExtraData);
                break;
            case APPLOVIN:
            case MAX:
                clearLoadedInterstitial(details, mediatorExtraData);
                break;
            default:
                break;
        }
    }

    public final void removeZoneEntry(@NonNull RefStringConfigAdNetworksDetails details,
                                      @NonNull MediatorExtraData mediatorExtraData) {
        String clazz = "com.applovin.mediation.ApplovinAdapter";
        // Only a definite false from the cache stops here; a null result lets the method go on.
        if (Boolean.FALSE.equals(AdUtils.isClassPresentCached(clazz))) {
            return;
        }

        if (mediatorExtraData.getBundle() == null) {
            return;
        }

        final String zoneKey = "zone_id";

        String zoneValue = mediatorExtraData.getBundle().getString(zoneKey);
        // TextUtils.isEmpty catches both null and "", so a bundle without a zone id ends the
        // method.
        if (TextUtils.isEmpty(zoneValue)) {
            return;
        }

        AdObjectType adObjectType = AdObjectType.APPLOVIN_INTERSTITIAL_ADAPTER;

        ApplovinAdapter adapter = ReflectionUtils.findInstance(adObjectType,
                ApplovinAdapter.class, mediatorExtraData.getAdObject(), details.getMd());
        if (adapter == null) {
            return;
        }

        // The map's type is not known, so the removal runs inside try, and any exception is logged
        // instead of thrown.
        Map adapters = ReflectionHelper.getFieldValue(adapter, details.getKey(), Map.class);
        if (adapters != null) {
            try {
                adapters.remove(zoneValue);
            } catch (Exception e) {
                Logger2.log(e);
            }
        }
    }

    public final void clearLoadedInterstitial(@NonNull RefStringConfigAdNetworksDetails details,
                                              @NonNull MediatorExtraData mediatorExtraData) {
        String clazz = "com.applovin.mediation.adapters.AppLovinMediationAdapter";
        if (Boolean.FALSE.equals(AdUtils.isClassPresentCached(clazz))) {
            return;
        }

        AdObjectType adObjectType = AdObjectType.APPLOVIN_INTERSTITIAL_ADAPTER_MAX;

        AppLovinMediationAdapter appLovinMediationAdapter = ReflectionUtils.findInstance(adObjectType,
                AppLovinMediationAdapter.class, mediatorExtraData.getAdObject(), details.getMd());
        if (appLovinMediationAdapter != null) {
            // The field is cleared by name only when the adapter instance was found.
            ReflectionHelper.clearField(appLovinMediationAdapter, "loadedInterstitialAd");
        }
    }
}
