package com.appharbr.sdk.engine.mediators.adcolony.banner;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adcolony.sdk.AdColonyAdView;

/**
 * The publisher's holder of an AdColony banner: the container the banner is placed in, and the banner
 * view once AdColony has filled the request.
 */
public class AdColonyBannerWrapper {

    @NonNull
    private final ViewGroup container;
    @Nullable
    private AdColonyAdView adColonyAdView;

    public AdColonyBannerWrapper(@NonNull ViewGroup container) {
        this.container = container;
    }

    @NonNull
    public ViewGroup getContainer() {
        return container;
    }

    @Nullable
    public AdColonyAdView getAdColonyAdView() {
        return adColonyAdView;
    }

    public void setAdColonyAdView(@Nullable AdColonyAdView adColonyAdView) {
        this.adColonyAdView = adColonyAdView;
    }
}
