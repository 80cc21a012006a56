package com.appharbr.sdk.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.List;

import p.haeg.mediation.AdIntegrationException;
import p.haeg.mediation.AdInstance;
import p.haeg.mediation.AdInstanceRegistry;
import p.haeg.mediation.AdVerifier;
import p.haeg.mediation.BannerAdFactory;
import p.haeg.mediation.InterstitialAdFactory;
import p.haeg.mediation.MediationParams;
import p.haeg.mediation.RewardedAdFactory;
import p.haeg.mediation.Logger2;

/**
 * The direct-mediation integration: whether the app uses the SDK through its mediation adapters, and
 * the ads verified that way.
 */
public class AdQualityAdapterManager {

    @NonNull
    public final AdInstanceRegistry<AdInstance> directMediationAdReferences = new AdInstanceRegistry<>();
    private volatile boolean mediationIntegrated;

    public boolean isMediationIntegrated() {
        return mediationIntegrated;
    }

    public void setMediationIntegrated(boolean mediationIntegrated) {
        this.mediationIntegrated = mediationIntegrated;
    }

    /**
     * A mediation platform's adapter gets here the SDK's verifier for one of its ads (banner view,
     * interstitial or rewarded ad): it then calls verifyAd and startTrackingWithListener on it. From
     * the first call on, the app uses the SDK through a mediation platform.
     */
    @Nullable
    public AdVerifier getAdVerifier(@NonNull AdSdk mediation, @NonNull AdFormat adFormat, @NonNull Object ad) {
        mediationIntegrated = true;
        MediationParams params = new MediationParams(mediation, ad, null, null, null, null);
        try {
            AdInstance verifier = adFormat == AdFormat.BANNER ? BannerAdFactory.createBannerAd(params)
                    : adFormat == AdFormat.INTERSTITIAL ? InterstitialAdFactory.createInterstitial(params)
                    : RewardedAdFactory.createRewardedAd(params);
            if (!(verifier instanceof AdVerifier)) return null;
            directMediationAdReferences.putInstance(adFormat, ad, verifier);
            return (AdVerifier) verifier;
        } catch (AdIntegrationException e) {
            Logger2.logError(e.getMessage());
            return null;
        }
    }

    public void removeAllViews() {
        directMediationAdReferences.destroyAll();
    }

    public void removeBannerViews(@NonNull List<ViewGroup> views) {
        directMediationAdReferences.destroyBanners(views);
    }

    public void removeAd(@NonNull AdFormat adFormat, @NonNull Object adView) {
        directMediationAdReferences.removeInstance(adFormat, adView);
    }
}
