/*
 * Entry point for interstitial integrations: for the ad SDK in MediationParams it checks any
 * required listener, stamps the matching interstitial integration type and the INTERSTITIAL format
 * onto params, then hands off to AdFactory.createAd. params is changed in place, so the caller's
 * object keeps these values afterwards. An SDK with no case throws before anything is built.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.adcolony.interstitial.AdColonyInterstitialWrapper;

public class InterstitialAdFactory {
    @Nullable
    public static AdInstance createInterstitial(@NonNull MediationParams params) throws AdIntegrationException {
        // Each case first runs its precondition, when it has one, then sets the integration type
        // that AdFactory's switch reads.
        switch (params.getAdSdk()) {
            case ADCOLONY:
                AdFactory.requireListener(params, "AcColony Interstitial Ad Integration must have 'AdColonyInterstitialListener' listener");
                // The ad object is replaced with a fresh wrapper, so any object the caller passed
                // is discarded and AdFactory builds from this one.
                params.setAdObject(new AdColonyInterstitialWrapper());
                params.setIntegrationType(AdIntegrationType.ADCOLONY_INTERSTITIAL);
                break;
            case ADMOB:
                AdFactory.requireListener(params, "AdMob Interstitial Ad Integration must have 'InterstitialAdLoadCallback' listener");
                params.setIntegrationType(AdIntegrationType.ADMOB_INTERSTITIAL);
                break;
            case FACEBOOK:
                AdFactory.requireListener(params, "Facebook Interstitial Ad Integration must have 'InterstitialAdExtendedListener' listener");
                params.setIntegrationType(AdIntegrationType.FACEBOOK_INTERSTITIAL);
                break;
            case GAM:
                AdFactory.requireListener(params, "GAM Interstitial Ad Integration must have 'AdManagerInterstitialAdLoadCallback' listener");
                params.setIntegrationType(AdIntegrationType.GAM_INTERSTITIAL);
                break;
            // CUSTOM, ADMOST, INMOBI, GRAVITE, AUTOMATTIC, MESON, XMEDIATOR, APPODEAL and
            // MINTEGRAL set their type without requiring a listener.
            case CUSTOM:
                params.setIntegrationType(AdIntegrationType.CUSTOM_INTERSTITIAL);
                break;
            case ADMOST:
                params.setIntegrationType(AdIntegrationType.ADMOST_INTERSTITIAL);
                break;
            case FYBER:
                AdFactory.requireListener(params, "Fyber Interstitial Ad Integration must have 'InterstitialListener' listener");
                params.setIntegrationType(AdIntegrationType.FYBER_INTERSTITIAL);
                break;
            // LEVELPLAY and IRONSOURCE share one integration type and one listener check.
            case LEVELPLAY:
            case IRONSOURCE:
                AdFactory.requireListener(params, "IronSource Interstitial Ad Integration must have 'InterstitialListener' listener");
                params.setIntegrationType(AdIntegrationType.IRONSOURCE_INTERSTITIAL);
                break;
            case INMOBI:
                params.setIntegrationType(AdIntegrationType.INMOBI_INTERSTITIAL);
                break;
            case GRAVITE:
                params.setIntegrationType(AdIntegrationType.GRAVITE_INTERSTITIAL);
                break;
            case AUTOMATTIC:
                params.setIntegrationType(AdIntegrationType.AUTOMATTIC_INTERSTITIAL);
                break;
            case MESON:
                params.setIntegrationType(AdIntegrationType.MESON_INTERSTITIAL);
                break;
            case MAX:
            case APPLOVIN:
                AdFactory.requireListener(params, "Applovin Interstitial Ad Integration must have 'MaxAdViewAdListener' listener");
                params.setIntegrationType(AdIntegrationType.MAX_INTERSTITIAL);
                break;
            case XMEDIATOR:
                params.setIntegrationType(AdIntegrationType.XMEDIATOR_INTERSTITIAL);
                break;
            case APPODEAL:
                params.setIntegrationType(AdIntegrationType.APPDEAL_INTERSTITIAL);
                break;
            // AdFactory then chooses the Mintegral class from the ad object's type and returns
            // null when it matches neither.
            case MINTEGRAL:
                params.setIntegrationType(AdIntegrationType.MINTEGRAL_INTERSTITIAL);
                break;
            case UNITY:
                AdFactory.requireListener(params, "Unity Rewarded Video Ad Integration must have 'UnityInterstitialAd' instance");
                params.setIntegrationType(AdIntegrationType.UNITY_INTERSTITIAL);
                break;
            case VUNGLE:
                AdFactory.requireListener(params, "Vungle Interstitial Ad Integration must have [com.vungle.ads.BaseAdListener]");
                params.setIntegrationType(AdIntegrationType.VUNGLE_INTERSTITIAL);
                break;
            case PREBID:
                AdFactory.requireListener(params, "Prebid Interstitial Ad Integration must have 'InterstitialAdUnitListener' listener");
                params.setIntegrationType(AdIntegrationType.PREBID_INTERSTITIAL);
                break;
            case PANGLE:
                AdFactory.requireListener(params, "Pangle Interstitial Ad Integration must have [PAGInterstitialAdLoadListener]");
                params.setIntegrationType(AdIntegrationType.PANGLE_INTERSTITIAL);
                break;
            case MYTARGET:
                AdFactory.requireListener(params, "MyTarget Interstitial Ad Integration must have [InterstitialAdListener]");
                params.setIntegrationType(AdIntegrationType.MYTARGET_INTERSTITIAL);
                break;
            case YANDEX:
                // A listener is required only outside direct mediation; AdFactory reads the same
                // flag to pick the Yandex adapter.
                if (!AdapterManager.instance.isDirectMediation()) {
                    AdFactory.requireListener(params, "Yandex Interstitial Ad Integration must have [InterstitialAdLoadListener]");
                }
                params.setIntegrationType(AdIntegrationType.YANDEX_INTERSTITIAL);
                break;
            default:
                // Thrown before params is touched further, so an unhandled SDK never reaches
                // createAd.
                throw new AdIntegrationException("Unexpected value: " + params.getAdSdk());
        }
        // Set only on the success path after the switch; since every case above sets an
        // integration type, createAd's null-type exception cannot fire from here.
        params.setAdFormat(AdFormat.INTERSTITIAL);
        return AdFactory.createAd(params);
    }
}
