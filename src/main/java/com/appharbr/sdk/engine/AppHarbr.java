package com.appharbr.sdk.engine;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.AdQualityAdapterManager;
import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.configuration.ConfigurationStore;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener;

import p.haeg.mediation.RemoteConfig;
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
        ConfigurationStore.save(configuration);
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

    /** The manager through which a mediation platform verifies its ads with this SDK. */
    @NonNull
    public static AdQualityAdapterManager useAsDirectMediation() {
        return RemoteConfig.adQualityManager;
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
