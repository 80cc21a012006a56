/*
 * Maps the mediation SDK in the parameters to a rewarded-ad integration type, then stamps that
 * type and the REWARDED format onto the parameters and builds the ad through AdFactory. For most
 * SDKs AdFactory.requireListener is called first with a message naming the listener that SDK's
 * integration is expected to have. INMOBI, GRAVITE, MINTEGRAL, MESON, ADMOST, APPODEAL, CUSTOM,
 * AUTOMATTIC, PREBID and XMEDIATOR skip that check, and YANDEX checks only outside direct
 * mediation. Any SDK without a case throws AdIntegrationException.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.adformat.AdFormat;

public class RewardedAdFactory {

    /**
     * Returns whatever AdFactory.createAd gives, which may be null; the passed parameters object
     * is changed along the way.
     */
    @Nullable
    public static AdInstance createRewardedAd(@NonNull MediationParams mediationParams) throws AdIntegrationException {

        AdIntegrationType type;
        switch (mediationParams.getAdSdk()) {
            // MAX and APPLOVIN fall through to share one branch, as do LEVELPLAY and IRONSOURCE
            // below.
            case MAX:
            case APPLOVIN:
                // Runs before any parameter is set, so if the check throws, the parameters are
                // left as they were.
                AdFactory.requireListener(mediationParams, "AppLovin Rewarded Ad Integration must have 'MaxRewardedAdListener' listener");
                type = AdIntegrationType.MAX_REWARDED_AD;
                break;
            case GAM:
                AdFactory.requireListener(mediationParams, "GAM Rewarded Ad Integration must have 'RewardedAdLoadCallback' listener");
                type = AdIntegrationType.GAM_REWARDED_AD;
                break;
            case ADMOB:
                AdFactory.requireListener(mediationParams, "AdMob Rewarded Ad Integration must have 'RewardedAdLoadCallback' listener");
                type = AdIntegrationType.ADMOB_REWARDED_AD;
                break;
            case LEVELPLAY:
            case IRONSOURCE:
                AdFactory.requireListener(mediationParams, "IronSource Rewarded Ad Integration must have 'LevelPlayRewardedVideoListener' or 'LevelPlayRewardedVideoManualListener' listener");
                type = AdIntegrationType.IRONSOURCE_REWARDED;
                break;
            case VUNGLE:
                AdFactory.requireListener(mediationParams, "Vungle Rewarded Video Ad Integration must have [com.vungle.ads.BaseAdListener]");
                type = AdIntegrationType.VUNGLE_REWARDED_AD;
                break;
            case FYBER:
                AdFactory.requireListener(mediationParams, "Fyber Rewarded Video Ad Integration must have 'FyberRewardedAd' instance");
                type = AdIntegrationType.FYBER_REWARDED_AD;
                break;
            case FACEBOOK:
                AdFactory.requireListener(mediationParams, "Facebook Rewarded Video Ad Integration must have 'RewardedVideoAd' instance");
                type = AdIntegrationType.FACEBOOK_REWARDED_AD;
                break;
            // InMobi takes no listener check and maps straight to its rewarded type.
            case INMOBI:
                type = AdIntegrationType.INMOBI_REWARDED;
                break;
            case PANGLE:
                AdFactory.requireListener(mediationParams, "Pangle Rewarded Video Ad Integration must have [PAGRewardedAdLoadListener]");
                type = AdIntegrationType.PANGLE_REWARDED;
                break;
            case GRAVITE:
                type = AdIntegrationType.GRAVITE_REWARDED;
                break;
            case UNITY:
                AdFactory.requireListener(mediationParams, "Unity Rewarded Video Ad Integration must have 'UnityRewardedAd' instance");
                type = AdIntegrationType.UNITY_REWARDED_AD;
                break;
            case MINTEGRAL:
                type = AdIntegrationType.MINTEGRAL_REWARDED;
                break;
            case MESON:
                type = AdIntegrationType.MESON_REWARDED;
                break;
            case ADMOST:
                type = AdIntegrationType.ADMOST_REWARDED;
                break;
            case APPODEAL:
                type = AdIntegrationType.APPDEAL_REWARDED;
                break;
            case CUSTOM:
                type = AdIntegrationType.CUSTOM_REWARDED;
                break;
            case AUTOMATTIC:
                type = AdIntegrationType.AUTOMATTIC_REWARDED;
                break;
            case MYTARGET:
                AdFactory.requireListener(mediationParams, "MyTarget Rewarded Ad Integration must have [RewardedAdListener]");
                type = AdIntegrationType.MYTARGET_REWARDED;
                break;
            case YANDEX:
                // In direct mediation Yandex needs no listener; otherwise the load listener is
                // checked.
                if (!AdapterManager.INSTANCE.isDirectMediation()) {
                    AdFactory.requireListener(mediationParams, "Yandex Rewarded Ad Integration must have [RewardedAdLoadListener]");
                }
                type = AdIntegrationType.YANDEX_REWARDED;
                break;
            case PREBID:
                type = AdIntegrationType.PREBID_REWARDED;
                break;
            case XMEDIATOR:
                type = AdIntegrationType.XMEDIATOR_REWARDED;
                break;
            // For example, ADCOLONY has no case here, so it ends in this exception with its name
            // in the message.
            default:
                throw new AdIntegrationException("Unexpected value: " + mediationParams.getAdSdk());
        }

        // Type and format are set only after a successful match, so AdFactory always sees a
        // rewarded integration type paired with the REWARDED format.
        mediationParams.setIntegrationType(type);
        mediationParams.setAdFormat(AdFormat.REWARDED);
        return AdFactory.createAd(mediationParams);
    }

}
