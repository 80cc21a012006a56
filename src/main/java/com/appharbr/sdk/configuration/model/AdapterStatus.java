package com.appharbr.sdk.configuration.model;

/**
 * Whether an integrated ad network adapter's version is within the supported range.
 */
public enum AdapterStatus {
    COMPLETE,
    VERSION_MISMATCH
}
