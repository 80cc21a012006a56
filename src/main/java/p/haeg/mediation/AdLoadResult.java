/*
 * Common contract for a loaded ad from any network. It covers the lifecycle calls startMonitoring,
 * stop, onActivityChanged and release, onAdLoaded to hand over the network's ad object, and getters for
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

    void stop();

    void startMonitoring();

    void release();

    boolean onAdContent(@Nullable AdContent config);

    boolean shouldMonitor();

    @NonNull
    AdSdk getAdSdk();

    @Nullable
    ViewGroup getContainer();

    @NonNull
    String getAdUnitId();

    @Nullable
    String getAdId(@Nullable Object adObject);

    @Nullable
    AdDataHolder getAdInfo();

    void onActivityChanged(@Nullable Activity activity);

    @Nullable
    default String getAdMediaId() {
        return null;
    }

    AdContentType getWatchState();

    @Nullable
    String getRequestId();

    @Nullable
    String getAdSessionId();

    @Nullable
    default String getAdMarkup() {
        return null;
    }

    @NonNull
    AdSize getAdFormatInfo();

    @NonNull
    AdSdk getSdk();

}
