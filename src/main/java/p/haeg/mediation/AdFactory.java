/*
 * Turns the integration type stored in MediationParams into the concrete ad wrapper that handles
 * it. createAd switches on getIntegrationType(); most cases build one class straight from params,
 * while a few choose between classes by the runtime type of the ad object or listener, by whether
 * a class is present, or by AdapterManager's direct-mediation flag. Any throwable raised while
 * building is logged and turned into null, as are integration types with no case and ad objects
 * that match neither branch. requireListener is the shared null check that format-specific
 * factories run before they set the integration type.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBInterstitialHandler;

public class AdFactory {

    /**
     * Throws only when no integration type is set; every other failure surfaces as a null return.
     */
    @Nullable
    public static AdInstance createAd(@NonNull MediationParams params) throws AdIntegrationException {
        if (params.getIntegrationType() == null) {
            // This throw sits before the try block, so it reaches the caller instead of being
            // logged.
            throw new AdIntegrationException("Couldn't find correct Ad Format Per SDK Network");
        }
        try {
            switch (params.getIntegrationType()) {
                case IRONSOURCE_REWARDED:
                    // The presence check keeps the instanceof against
                    // LevelPlayRewardedVideoListener from running when that class is missing; any
                    // other listener type falls back to RewardedVideoAdapter.
                    boolean isIs800 = AdUtils.isClassPresentCached("com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener");
                    if (isIs800 && params.getListener() instanceof LevelPlayRewardedVideoListener) {
                        return new IronsourceRewardedAdHandler(params);
                    }
                    return new RewardedVideoAdapter(params);
                case IRONSOURCE_INTERSTITIAL:
                    return new IronSourceInterstitialAdapter2(params);
                case FACEBOOK_INTERSTITIAL:
                    return new FacebookInterstitialAdapter2(params);
                case FACEBOOK_REWARDED_AD:
                    return new FacebookRewardedAdapter2(params);
                case FACEBOOK_BANNER:
                    return new AdViewBannerAdapter(params);
                case FACEBOOK_NATIVEAD:
                    return new FacebookNativeWrapper(params);
                case FACEBOOK_NATIVE_BANNER_AD:
                    return new FacebookNativeBannerAdapter(params);
                case ADMOB_BANNER:
                    return new AdMobBannerAd(params);
                case ADMOB_INTERSTITIAL:
                    // The wrapper type is tested before the plain InterstitialAd; an ad object of
                    // neither type reaches the break and the method returns null.
                    if (params.getAdObject() instanceof AHAdMobInterstitialAd) {
                        return new AdMobInterstitial(params);
                    } else if (params.getAdObject() instanceof InterstitialAd) {
                        return new AdMobInterstitialAdapter2(params);
                    }
                    break;
                case ADMOB_REWARDED_INTERSTITIAL_AD:
                    return new RewardedInterstitialAdapter(params);
                case ADMOB_REWARDED_AD:
                    return new RewardedAdController(params);
                case GAM_REWARDED_AD:
                    return new AdLoader(params);
                case GAM_REWARDED_INTERSTITIAL_AD:
                    return new GamRewardedInterstitialAdapter2(params);
                case ADMOB_NATIVEAD:
                    // AdMob and GAM native share one loader class; only the AdObjectType given to
                    // NativeAdReflectionIds differs, and the two custom-format cases below follow
                    // the same pattern.
                    return new GamNativeAdLoader(params, new NativeAdReflectionIds(AdObjectType.ADMOB_NATIVE_JSON));
                case GAM_NATIVEAD:
                    return new GamNativeAdLoader(params, new NativeAdReflectionIds(AdObjectType.GAM_NATIVE_JSON));
                case ADMOB_NATIVE_CUSTOM_AD:
                    return new AdMobCustomFormatAdapter(params, new NativeAdReflectionIds(AdObjectType.ADMOB_NATIVE_CUSTOM_AD_JSON));
                case GAM_NATIVE_CUSTOM_AD:
                    return new AdMobCustomFormatAdapter(params, new NativeAdReflectionIds(AdObjectType.GAM_NATIVE_CUSTOM_AD_JSON));
                case GAM_BANNER:
                    return new GamBannerAdHolder(params);
                case GAM_INTERSTITIAL:
                    return new GamInterstitialWrapper(params);
                case ADCOLONY_INTERSTITIAL:
                    return new AdColonyInterstitialAd(params);
                case ADCOLONY_BANNER:
                    return new AdColonyBannerHandler(params);
                // All three Vungle formats map to one holder class built from the same params.
                case VUNGLE_BANNER:
                case VUNGLE_INTERSTITIAL:
                case VUNGLE_REWARDED_AD:
                    return new VungleAdHolder(params);
                case VUNGLE_NATIVE:
                    return new VungleNativeAdHolder(params);
                case MAX_INTERSTITIAL:
                    return new MaxInterstitialAdapter(params);
                case MAX_REWARDED_AD:
                    return new RewardedAdHandler(params);
                case MAX_BANNER:
                    return new MaxBannerAd(params);
                case UNITY_BANNER:
                    return new UnityBannerAd2(params);
                case ADMOST_BANNER:
                    return new AdVerificationAdapter(params);
                case ADMOST_REWARDED:
                    return new AdmostRewardedMediation(params);
                case ADMOST_INTERSTITIAL:
                    return new AdMostInterstitialMediation(params);
                case INMOBI_BANNER:
                    return new InMobiBannerAdapter(params);
                case INMOBI_INTERSTITIAL:
                    return new InMobiInterstitialAdapter(params);
                case INMOBI_NATIVE:
                    return new InMobiNativeAdapter(params);
                case INMOBI_REWARDED:
                    return new InMobiRewardedAdapter(params);
                case GRAVITE_INTERSTITIAL:
                    return new GraviteVerifier(params);
                case GRAVITE_BANNER:
                    return new GraviteBannerAdapter(params);
                case GRAVITE_REWARDED:
                    return new GraviteRewardedHandler(params);
                case FYBER_BANNER:
                    return new FyberBannerAdHolder(params);
                case FYBER_REWARDED_AD:
                    return new FyberRewardedAdapter(params);
                case FYBER_INTERSTITIAL:
                    return new FyberInterstitialWrapper(params);
                case AUTOMATTIC_BANNER:
                    return new AutomatticBannerAdapter(params);
                case AUTOMATTIC_INTERSTITIAL:
                    return new InterstitialAdapter(params);
                case AUTOMATTIC_REWARDED:
                    return new AutomatticRewardedMediation(params);
                case MESON_BANNER:
                    return new MesonBannerAdapter(params);
                case MESON_INTERSTITIAL:
                    return new MesonInterstitialAdapter(params);
                case MESON_REWARDED:
                    return new MesonRewardedAdapter(params);
                case MAX_NATIVE_AD:
                    return new MaxNativeMediation(params);
                case XMEDIATOR_BANNER:
                    return new DirectMediationAd(params);
                case XMEDIATOR_INTERSTITIAL:
                    return new PrebidAdMediationAdapter(params);
                case XMEDIATOR_REWARDED:
                    return new XMediatorAdapter(params);
                case APPDEAL_REWARDED:
                    return new AppodealRewardedAdapter(params);
                case APPDEAL_INTERSTITIAL:
                    return new MediationVerifier(params);
                case APPDEAL_BANNER:
                    return new AppodealBannerAdapter(params);
                case CUSTOM_BANNER:
                    return new CustomBannerMediation(params);
                case CUSTOM_REWARDED:
                    return new CustomMediationVerifier(params);
                case CUSTOM_INTERSTITIAL:
                    return new CustomInterstitialMediation(params);
                case MINTEGRAL_REWARDED:
                    return new MintegralRewardedAdapter3(params);
                case MINTEGRAL_INTERSTITIAL:
                    // The video handler is checked first; an ad object of neither Mintegral type
                    // breaks out and yields null.
                    if (params.getAdObject() instanceof MBInterstitialVideoHandler) {
                        return new MintegralInterstitialVideoAdapter(params);
                    } else if (params.getAdObject() instanceof MBInterstitialHandler) {
                        return new MintegralInterstitialAd(params);
                    }
                    break;
                case MINTEGRAL_BANNER:
                    return new MintegralBannerAdHolder(params);
                case MINTEGRAL_NATIVEAD:
                    return new MintegralNativeAdapter(params);
                case PREBID_BANNER:
                    return new PrebidBannerAdapter6(params);
                case PREBID_NATIVE:
                    return new PrebidNativeAdapter(params);
                case PREBID_REWARDED:
                    return new PrebidRewardedAdapter(params);
                case PREBID_INTERSTITIAL:
                    return new PrebidInterstitialMediator(params);
                case PANGLE_INTERSTITIAL:
                    return new PangleInterstitialAdapter2(params);
                case PANGLE_REWARDED:
                    return new PangleRewardedHandler(params);
                case PANGLE_BANNER:
                    return new PangleBannerAdapter2(params);
                case PANGLE_NATIVE:
                    return new PangleNativeAdController(params);
                case MYTARGET_INTERSTITIAL:
                    return new MyTargetInterstitialAdapter(params);
                case MYTARGET_REWARDED:
                    return new MyTargetRewardedAdapter(params);
                case MYTARGET_BANNER:
                    return new MyTargetAdapter2(params);
                case MYTARGET_NATIVE:
                    return new MyTargetNativeAdapter(params);
                case YANDEX_INTERSTITIAL:
                    // The direct-mediation flag is read on every call, so in each of the three
                    // Yandex cases the adapter choice follows its current value.
                    if (AdapterManager.INSTANCE.isDirectMediation()) {
                        return new YandexVerificationAdapter(params);
                    }
                    return new YandexInterstitialAdapter3(params);
                case YANDEX_REWARDED:
                    if (AdapterManager.INSTANCE.isDirectMediation()) {
                        return new YandexRewardedAdapter(params);
                    }
                    return new YandexRewardedAdHolder(params);
                case YANDEX_BANNER:
                    if (AdapterManager.INSTANCE.isDirectMediation()) {
                        return new YandexBannerAdapter2(params);
                    }
                    return new YandexBannerAdapter4(params);
            }

        } catch (Throwable t) {
            // Catching Throwable rather than Exception also logs linkage errors raised when a
            // network library is absent, and the caller gets null instead of a crash.
            Logger2.logException(t);
        }
        // Reached after a logged failure, after a break, or for any integration type with no case.
        return null;
    }

    /**
     * Only nullness is checked, and the caller's message becomes the exception text; the
     * listener's type is tested later, where a case depends on it.
     */
    public static void requireListener(@NonNull MediationParams params, String message) throws AdIntegrationException {
        if (params.getListener() == null) {
            throw new AdIntegrationException(message);
        }
    }

}
