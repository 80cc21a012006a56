/*
 * Each callback gets the ad's view, which may be null, its format, a network id and name, and a
 * timestamp, so one listener can tell apart the ads and networks it serves.
 */
package com.appharbr.sdk.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.adformat.AdFormat;

/** The per-ad listener an app gives the mediation adapters: told whether the ad was verified and of any incident. */
public interface AdQualityListener {

    void onAdVerified(@Nullable Object view, @NonNull AdFormat adFormat, int sdkId, @NonNull String sdkName, long timestamp);

    /**
     * The reason tells why no verdict came before the ad was shown, such as a timeout or an
     * unsupported network.
     */
    void onAdNotVerified(@Nullable Object view, @NonNull AdFormat adFormat, @NonNull DirectMediationAdNotVerifyReason reason,
                         int sdkId, @NonNull String sdkName, long timestamp);

    /**
     * Per the annotations, adUnitId may be null while creativeId and both reason arrays are always
     * given.
     */
    void onAdIncident(@Nullable Object view, @NonNull AdFormat adFormat, @Nullable String adUnitId, int sdkId,
                      @NonNull String sdkName, @NonNull String creativeId, @NonNull AdBlockReason[] blockReasons,
                      @NonNull AdBlockReason[] reportReasons, long timestamp);

    /**
     * Takes exactly the same parameters as onAdIncident, so a listener can handle both the same
     * way.
     */
    void onAdIncidentOnDisplay(@Nullable Object view, @NonNull AdFormat adFormat, @Nullable String adUnitId, int sdkId,
                               @NonNull String sdkName, @NonNull String creativeId, @NonNull AdBlockReason[] blockReasons,
                               @NonNull AdBlockReason[] reportReasons, long timestamp);
}
