package com.appharbr.sdk.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.List;

import p.haeg.mediation.AdInstance;
import p.haeg.mediation.AdInstanceRegistry;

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
