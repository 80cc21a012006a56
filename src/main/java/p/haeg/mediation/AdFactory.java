package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBInterstitialHandler;

public class AdFactory {

    @Nullable
    public static AdInstance createAd(@NonNull MediationParams params) throws AdIntegrationException {
        if (params.getIntegrationType() == null) {
            throw new AdIntegrationException("Couldn't find correct Ad Format Per SDK Network");
        }
        try {
            switch (params.getIntegrationType()) {
                case IRONSOURCE_REWARDED:
                    boolean isIs800 = ClassChecker.isClassPresentCached("com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener");
                    if (isIs800 && params.getListener() instanceof LevelPlayRewardedVideoListener) {
                        return new LevelPlayRewardedHandler(params);
                    }
                    return new IronSourceRewardedHandler(params);
                case IRONSOURCE_INTERSTITIAL:
                    return new IronSourceInterstitialHandler(params);
                case FACEBOOK_INTERSTITIAL:
                    return new FacebookInterstitialHandler(params);
                case FACEBOOK_REWARDED_AD:
                    return new FacebookRewardedHandler(params);
                case FACEBOOK_BANNER:
                    return new FacebookBannerHandler(params);
                case FACEBOOK_NATIVEAD:
                    return new FacebookNativeHandler(params);
                case FACEBOOK_NATIVE_BANNER_AD:
                    return new FacebookNativeBannerHandler(params);
                case ADMOB_BANNER:
                    return new AdMobBannerHandler(params);
                case ADMOB_INTERSTITIAL:
                    if (params.getAdObject() instanceof AHAdMobInterstitialAd) {
                        return new AdMobWrappedInterstitialHandler(params);
                    } else if (params.getAdObject() instanceof InterstitialAd) {
                        return new AdMobInterstitialHandler(params);
                    }
                    break;
                case ADMOB_REWARDED_INTERSTITIAL_AD:
                    return new AdMobRewardedInterstitialHandler(params);
                case ADMOB_REWARDED_AD:
                    return new AdMobRewardedHandler(params);
                case GAM_REWARDED_AD:
                    return new GamRewardedHandler(params);
                case GAM_REWARDED_INTERSTITIAL_AD:
                    return new GamRewardedInterstitialHandler(params);
                case ADMOB_NATIVEAD:
                    return new GoogleNativeAdHandler(params, new NativeAdReflectionIds(AdObjectType.ADMOB_NATIVE_JSON));
                case GAM_NATIVEAD:
                    return new GoogleNativeAdHandler(params, new NativeAdReflectionIds(AdObjectType.GAM_NATIVE_JSON));
                case ADMOB_NATIVE_CUSTOM_AD:
                    return new GoogleNativeCustomAdHandler(params, new NativeAdReflectionIds(AdObjectType.ADMOB_NATIVE_CUSTOM_AD_JSON));
                case GAM_NATIVE_CUSTOM_AD:
                    return new GoogleNativeCustomAdHandler(params, new NativeAdReflectionIds(AdObjectType.GAM_NATIVE_CUSTOM_AD_JSON));
                case GAM_BANNER:
                    return new GamBannerHandler(params);
                case GAM_INTERSTITIAL:
                    return new GamInterstitialHandler(params);
                case ADCOLONY_INTERSTITIAL:
                    return new AdColonyInterstitialHandler(params);
                case ADCOLONY_BANNER:
                    return new AdColonyBannerHandler(params);
                case MAX_INTERSTITIAL:
                    return new MaxInterstitialHandler(params);
                case MAX_REWARDED_AD:
                    return new MaxRewardedHandler(params);
                case MAX_BANNER:
                    return new MaxBannerHandler(params);
                case UNITY_BANNER:
                    return new UnityBannerHandler(params);
                case ADMOST_BANNER:
                    return new AdMostBannerHandler(params);
                case ADMOST_REWARDED:
                    return new AdMostRewardedHandler(params);
                case ADMOST_INTERSTITIAL:
                    return new AdMostInterstitialHandler(params);
                case INMOBI_BANNER:
                    return new InMobiBannerAdapter(params);
                case INMOBI_INTERSTITIAL:
                    return new InMobiInterstitialHandler(params);
                case INMOBI_NATIVE:
                    return new InMobiNativeHandler(params);
                case INMOBI_REWARDED:
                    return new InMobiRewardedHandler(params);
                case GRAVITE_INTERSTITIAL:
                    return new GraviteInterstitialHandler(params);
                case GRAVITE_BANNER:
                    return new GraviteBannerHandler(params);
                case GRAVITE_REWARDED:
                    return new GraviteRewardedHandler(params);
                case FYBER_BANNER:
                    return new FyberBannerHandler(params);
                case FYBER_REWARDED_AD:
                    return new FyberRewardedHandler(params);
                case FYBER_INTERSTITIAL:
                    return new FyberInterstitialHandler(params);
                case AUTOMATTIC_BANNER:
                    return new AutomatticBannerHandler(params);
                case AUTOMATTIC_INTERSTITIAL:
                    return new AutomatticInterstitialHandler(params);
                case AUTOMATTIC_REWARDED:
                    return new AutomatticRewardedHandler(params);
                case MESON_BANNER:
                    return new MesonBannerAdapter(params);
                case MESON_INTERSTITIAL:
                    return new MesonInterstitialHandler(params);
                case MESON_REWARDED:
                    return new MesonRewardedHandler(params);
                case MAX_NATIVE_AD:
                    return new MaxNativeHandler(params);
                case XMEDIATOR_BANNER:
                    return new XMediatorBannerHandler(params);
                case XMEDIATOR_INTERSTITIAL:
                    return new XMediatorInterstitialHandler(params);
                case XMEDIATOR_REWARDED:
                    return new XMediatorRewardedHandler(params);
                case APPDEAL_REWARDED:
                    return new AppodealRewardedHandler(params);
                case APPDEAL_INTERSTITIAL:
                    return new AppodealInterstitialHandler(params);
                case APPDEAL_BANNER:
                    return new AppodealBannerHandler(params);
                case CUSTOM_BANNER:
                    return new CustomBannerHandler(params);
                case CUSTOM_REWARDED:
                    return new CustomRewardedHandler(params);
                case CUSTOM_INTERSTITIAL:
                    return new CustomInterstitialHandler(params);
                case MINTEGRAL_REWARDED:
                    return new MintegralRewardedHandler(params);
                case MINTEGRAL_INTERSTITIAL:
                    if (params.getAdObject() instanceof MBInterstitialVideoHandler) {
                        return new MintegralInterstitialVideoHandler(params);
                    } else if (params.getAdObject() instanceof MBInterstitialHandler) {
                        return new MintegralInterstitialHandler(params);
                    }
                    break;
                case MINTEGRAL_BANNER:
                    return new MintegralBannerAdHolder(params);
                case MINTEGRAL_NATIVEAD:
                    return new MintegralNativeHandler(params);
                case PREBID_BANNER:
                    return new PrebidBannerHandler(params);
                case PREBID_NATIVE:
                    return new PrebidNativeHandler(params);
                case PREBID_REWARDED:
                    return new PrebidRewardedHandler(params);
                case PREBID_INTERSTITIAL:
                    return new PrebidInterstitialHandler(params);
                case PANGLE_INTERSTITIAL:
                    return new PangleInterstitialHandler(params);
                case PANGLE_REWARDED:
                    return new PangleRewardedHandler(params);
                case PANGLE_BANNER:
                    return new PangleBannerHandler(params);
                case PANGLE_NATIVE:
                    return new PangleNativeHandler(params);
                case MYTARGET_INTERSTITIAL:
                    return new MyTargetInterstitialHandler(params);
                case MYTARGET_REWARDED:
                    return new MyTargetRewardedHandler(params);
                case MYTARGET_BANNER:
                    return new MyTargetBannerHandler(params);
                case MYTARGET_NATIVE:
                    return new MyTargetNativeHandler(params);
                case YANDEX_INTERSTITIAL:
                    if (AdapterManager.instance.isDirectMediation()) {
                        return new YandexDirectInterstitialHandler(params);
                    }
                    return new YandexInterstitialHandler(params);
                case YANDEX_REWARDED:
                    if (AdapterManager.instance.isDirectMediation()) {
                        return new YandexDirectRewardedHandler(params);
                    }
                    return new YandexRewardedHandler(params);
                case YANDEX_BANNER:
                    if (AdapterManager.instance.isDirectMediation()) {
                        return new YandexDirectBannerHandler(params);
                    }
                    return new YandexBannerHandler(params);
            }

        } catch (Throwable t) {
            Logger2.logException(t);
        }
        return null;
    }

    public static void requireListener(@NonNull MediationParams params, String message) throws AdIntegrationException {
        if (params.getListener() == null) {
            throw new AdIntegrationException(message);
        }
    }

}
