package com.appharbr.sdk.engine;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.AdQualityAdapterManager;
import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.configuration.ConfigurationStore;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.appharbr.sdk.engine.listeners.AHRewardedAdDisplayListener;
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener;

import p.haeg.mediation.AdInstance;
import p.haeg.mediation.AdIntegrationException;
import p.haeg.mediation.BannerAdFactory;
import p.haeg.mediation.InterstitialAdFactory;
import p.haeg.mediation.MediationParams;
import p.haeg.mediation.NativeAdResolver;
import p.haeg.mediation.RemoteConfig;
import p.haeg.mediation.RewardedAdFactory;
import p.haeg.mediation.RewardedInterstitialFactory;
import p.haeg.mediation.Logger2;
import p.haeg.mediation.SdkSession;

/**
 * The SDK's public entry point: the app starts it here with its configuration, and asks here what
 * became of the ads it handed over.
 */
public final class AppHarbr {

    @Nullable
    private static volatile Context context;

    private AppHarbr() {
    }

    /**
     * Starts the SDK: keeps the application context and the app's configuration, then downloads the
     * backend's configs; the listener hears when they are in.
     */
    public static void initialize(@NonNull Context context, @NonNull AHSdkConfiguration configuration,
                                  @Nullable OnAppHarbrInitializationCompleteListener listener) {
        AppHarbr.context = context.getApplicationContext();
        SdkSession.INSTANCE.setApiKey(configuration.getApiKey());
        ConfigurationStore.INSTANCE.save(configuration);
        RemoteConfig.INSTANCE.setConfiguration(configuration);
        // Ads of earlier sessions that never ended are marked as killed at this time.
        RemoteConfig.INSTANCE.initWithTimeout(System.currentTimeMillis(), listener);
    }

    @Nullable
    public static Context getContext() {
        return context;
    }

    public static boolean isInitialized() {
        return RemoteConfig.INSTANCE.getSdkReady().get();
    }

    /** The app's listener told which Activity or Dialog shows a rewarded ad under a time limit. */
    public static void setRewardedAdDisplayListener(@Nullable AHRewardedAdDisplayListener listener) {
        RemoteConfig.INSTANCE.setRewardedDisplayListener(listener);
    }

    /** The manager through which a mediation platform verifies its ads with this SDK. */
    @NonNull
    public static AdQualityAdapterManager useAsDirectMediation() {
        return RemoteConfig.adQualityManager;
    }

    /**
     * The app hands an ad to the SDK before it loads it: the ad object (or the SDK's wrapper of it), the
     * app's own listener for it and the app's listener for the SDK's verdicts. The SDK puts its own
     * listener in between. Returns the object to give the ad network in place of the app's listener
     * where that is given at load (an interstitial's load callback, say), else the ad; null when the
     * integration can't be watched, which is logged as an error.
     */
    @Nullable
    public static Object addBanner(@NonNull AdSdk mediation, @NonNull Object adView, @Nullable Object adListener, @Nullable AHListener listener) {
        return watch(AdFormat.BANNER, new MediationParams(mediation, adView, null, adListener, listener, null));
    }

    /** The same, for a banner of a mediation that ran in-app bidding: the app hands over its bids. */
    @Nullable
    public static Object addBanner(@NonNull AdSdk mediation, @NonNull Object adView, @Nullable Object adListener, @Nullable AHListener listener, @Nullable InAppBidding inAppBidding) {
        return watch(AdFormat.BANNER, new MediationParams(mediation, adView, inAppBidding, adListener, listener, null));
    }


    @Nullable
    public static Object addInterstitial(@NonNull AdSdk mediation, @NonNull Object ad, @Nullable Object adListener, @Nullable AHListener listener) {
        return watch(AdFormat.INTERSTITIAL, new MediationParams(mediation, ad, null, adListener, listener, null));
    }

    /** The same, for an interstitial of a mediation that ran in-app bidding: the app hands over its bids. */
    @Nullable
    public static Object addInterstitial(@NonNull AdSdk mediation, @NonNull Object ad, @Nullable Object adListener, @Nullable AHListener listener, @Nullable InAppBidding inAppBidding) {
        return watch(AdFormat.INTERSTITIAL, new MediationParams(mediation, ad, inAppBidding, adListener, listener, null));
    }


    @Nullable
    public static Object addRewardedAd(@NonNull AdSdk mediation, @NonNull Object ad, @Nullable Object adListener, @Nullable AHListener listener) {
        return watch(AdFormat.REWARDED, new MediationParams(mediation, ad, null, adListener, listener, null));
    }

    /** The same, for a rewarded ad of a mediation that ran in-app bidding: the app hands over its bids. */
    @Nullable
    public static Object addRewardedAd(@NonNull AdSdk mediation, @NonNull Object ad, @Nullable Object adListener, @Nullable AHListener listener, @Nullable InAppBidding inAppBidding) {
        return watch(AdFormat.REWARDED, new MediationParams(mediation, ad, inAppBidding, adListener, listener, null));
    }


    @Nullable
    public static Object addRewardedInterstitialAd(@NonNull AdSdk mediation, @NonNull Object ad, @Nullable Object adListener, @Nullable AHListener listener) {
        return watch(AdFormat.REWARDED_INTERSTITIAL, new MediationParams(mediation, ad, null, adListener, listener, null));
    }

    @Nullable
    public static Object addNativeAd(@NonNull AdSdk mediation, @NonNull Object ad, @Nullable Object adListener, @Nullable AHListener listener) {
        return addNativeAd(mediation, ad, adListener, listener, null);
    }

    /** The same, for an ad of a mediation that ran in-app bidding: the app hands over its bids. */
    @Nullable
    public static Object addNativeAd(@NonNull AdSdk mediation, @NonNull Object ad, @Nullable Object adListener, @Nullable AHListener listener, @Nullable InAppBidding inAppBidding) {
        return watch(AdFormat.NATIVE, new MediationParams(mediation, ad, inAppBidding, adListener, listener, null));
    }


    @Nullable
    private static Object watch(@NonNull AdFormat adFormat, @NonNull MediationParams params) {
        try {
            AdInstance instance;
            switch (adFormat) {
                case BANNER:
                    instance = BannerAdFactory.createBannerAd(params);
                    break;
                case NATIVE:
                    instance = NativeAdResolver.resolveNativeAd(params);
                    // A native ad comes loaded: it is checked at once.
                    if (instance != null) instance.getDefaultResult();
                    break;
                case INTERSTITIAL:
                    instance = InterstitialAdFactory.createInterstitial(params);
                    break;
                case REWARDED_INTERSTITIAL:
                    instance = RewardedInterstitialFactory.Companion.createRewardedInterstitial(params);
                    break;
                default:
                    instance = RewardedAdFactory.createRewardedAd(params);
            }
            if (instance == null) return null;
            RemoteConfig.adReferences.putInstance(adFormat, params.getAdObject(), instance);
            return instance.getAdObject();
        } catch (AdIntegrationException e) {
            Logger2.logError(e.getMessage());
            return null;
        }
    }

    /** What the SDK decided about an ad the app handed over (the ad object or its impression id). */
    @NonNull
    public static AdResult getResult(@Nullable Object ad, @NonNull AdFormat adFormat) {
        return RemoteConfig.checkAdResult(ad, adFormat);
    }

    /** Stops watching an ad. */
    public static void removeAd(@Nullable Object ad, @NonNull AdFormat adFormat) {
        RemoteConfig.removeAd(ad, adFormat);
    }
}
