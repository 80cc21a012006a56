package com.appharbr.sdk.adapter;

/**
 * Why a direct-mediation ad could not be verified before it was shown: it will be checked on
 * display, the check ran out of time, the ad network is not supported, or its adapter version is
 * outside the supported range.
 */
public enum DirectMediationAdNotVerifyReason {
    AD_VALIDATED_ON_DISPLAY,
    TIMEOUT,
    AD_NETWORK_NOT_SUPPORTED,
    ADAPTER_VERSION_MISMATCH
}
