/*
 * Common contract for a loaded ad from any network. It covers the lifecycle calls startAd,
 * pauseAd, showAd and release, onAdLoaded to hand over the network's ad object, and getters for
 * SDK, ad unit, creative, placement, adapter name and format data that callers read for reporting.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;

public interface AdLoadResult {
    void onAdLoaded(@Nullable Object adObject);

    void pauseAd();

    void startAd();

    void release();

    boolean isAdReadyFor(@Nullable AdContent config);

    boolean isLoaded();

    @NonNull
    AdSdk getAdSdk();

    @Nullable
    ViewGroup getContainerView();

    @NonNull
    String getAdUnitId();

    @NonNull
    String getAdapterName(@Nullable Object adObject);

    @Nullable
    AdContainer getAdData();

    void showAd(Activity activity);

    @Nullable
    String getAdNetworkName();

    AdType getConfig();

    @Nullable
    String getCreativeId();

    @Nullable
    String getPlacementId();

    @Nullable
    String getNetworkPlacement();

    @NonNull
    AdSize getAdFormatConfig();

    @NonNull
    AdSdk getAdSdkType();

}
