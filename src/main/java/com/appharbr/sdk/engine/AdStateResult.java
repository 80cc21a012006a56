package com.appharbr.sdk.engine;

/**
 * The verification state of an ad: unknown until checked, then verified, blocked or reported
 * (see BlockMatch.getState and AdResult.changeAdStateIfNeeded).
 */
public enum AdStateResult {
    UNKNOWN,
    VERIFIED,
    BLOCKED,
    REPORTED
}
