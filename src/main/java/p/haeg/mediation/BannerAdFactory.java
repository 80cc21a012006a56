/*
 * Turns banner mediation params into an ad instance. The mediator in the params picks a banner
 * integration type, which is written back into the params together with the BANNER format before
 * AdInstanceFactory.createAd builds the ad. Some mediators must also carry a listener, and Fyber
 * must carry a FyberBannerWrapper. A failed Fyber check or an unknown mediator throws
 * AdIntegrationException before the params are changed.
 */
package p.haeg.mediation;

import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.fyber.banner.FyberBannerWrapper;

public class BannerAdFactory {

    @Nullable
    public static AdInstance createBannerAd(MediationParams mediationParams) throws AdIntegrationException {
        AdIntegrationType targetType;
        switch (mediationParams.getAdSdk()) {
            case MESON:
                targetType = AdIntegrationType.MESON_BANNER;
                break;
            case MINTEGRAL:
                targetType = AdIntegrationType.MINTEGRAL_BANNER;
                break;
            case ADCOLONY:
                AdFactory.requireListener(mediationParams, "AdColony Banner Ad Integration must have 'AdColonyAdViewListener' listener");
                targetType = AdIntegrationType.ADCOLONY_BANNER;
                break;
            case ADMOB:
                targetType = AdIntegrationType.ADMOB_BANNER;
                break;
            case ADMOST:
                targetType = AdIntegrationType.ADMOST_BANNER;
                break;
            case APPODEAL:
                targetType = AdIntegrationType.APPDEAL_BANNER;
                break;
            case AUTOMATTIC:
                targetType = AdIntegrationType.AUTOMATTIC_BANNER;
                break;
            case CUSTOM:
                targetType = AdIntegrationType.CUSTOM_BANNER;
                break;
            case XMEDIATOR:
                targetType = AdIntegrationType.XMEDIATOR_BANNER;
                break;
            case GRAVITE:
                targetType = AdIntegrationType.GRAVITE_BANNER;
                break;
            case FACEBOOK:
                AdFactory.requireListener(mediationParams, "Facebook Banner Ad Integration must have 'AdListener' listener");
                targetType = AdIntegrationType.FACEBOOK_BANNER;
                break;
            case FYBER:
                AdFactory.requireListener(mediationParams, "Fyber Banner Ad Integration must have 'BannerListener' listener");
                // A null ad object or any type other than FyberBannerWrapper throws here, before
                // the integration type or format is written into the params.
                if (!(mediationParams.getAdObject() instanceof FyberBannerWrapper)) {
                    throw new AdIntegrationException("Fyber Banner Ad Integration must have 'FyberBannerWrapper' container View");
                }
                targetType = AdIntegrationType.FYBER_BANNER;
                break;
            case GAM:
                targetType = AdIntegrationType.GAM_BANNER;
                break;
            case IRONSOURCE:
                targetType = AdIntegrationType.IRONSOURCE_BANNER;
                break;
            case INMOBI:
                targetType = AdIntegrationType.INMOBI_BANNER;
                break;
            // MAX and APPLOVIN share the MAX banner integration.
            case MAX:
            case APPLOVIN:
                targetType = AdIntegrationType.MAX_BANNER;
                break;
            case UNITY:
                targetType = AdIntegrationType.UNITY_BANNER;
                break;
            case VUNGLE:
                targetType = AdIntegrationType.VUNGLE_BANNER;
                break;
            case PREBID:
                targetType = AdIntegrationType.PREBID_BANNER;
                break;
            case PANGLE:
                AdFactory.requireListener(mediationParams, "Pangle Banner Ad Integration must have [PAGBannerAdLoadListener]");
                targetType = AdIntegrationType.PANGLE_BANNER;
                break;
            case MYTARGET:
                targetType = AdIntegrationType.MYTARGET_BANNER;
                break;
            case YANDEX:
                targetType = AdIntegrationType.YANDEX_BANNER;
                break;
            // Any mediator not listed above has no banner integration and ends here.
            default:
                throw new AdIntegrationException("Unexpected value: " + mediationParams.getAdSdk());
        }
        // The params are changed in place and then passed to createAd, so both the integration
        // type and the format must be set before that call.
        mediationParams.setIntegrationType(targetType);
        mediationParams.setAdFormat(AdFormat.BANNER);
        return AdFactory.createAd(mediationParams);
    }
}
