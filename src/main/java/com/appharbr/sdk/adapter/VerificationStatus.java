package com.appharbr.sdk.adapter;

/**
 * Tells a mediation adapter whether it must wait for the SDK's diagnosis of an ad before showing it.
 */
public enum VerificationStatus {
    DO_NOT_WAIT,
    WAIT_FOR_DIAGNOSING
}
