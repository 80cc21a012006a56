package com.appharbr.sdk.engine.mediators.fyber.banner;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * The container View a publisher places a Fyber banner in, so the SDK can reach the banner
 * (Fyber banners have no ad object of their own).
 */
public class FyberBannerWrapper extends FrameLayout {

    private final String placementId;

    public FyberBannerWrapper(@NonNull Context context, @NonNull String placementId) {
        super(context);
        this.placementId = placementId;
    }

    @NonNull
    public ViewGroup getContainer() {
        return this;
    }

    @NonNull
    public String getPlacementId() {
        return placementId;
    }
}
