package com.appharbr.sdk.engine;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

/**
 * The verification result of one ad: its state and the reasons it was blocked or reported.
 */
public class AdResult {

    @NonNull
    public final Set<AdBlockReason> blockReasons = new HashSet<>();
    @NonNull
    public final Set<AdBlockReason> reportReasons = new HashSet<>();
    @NonNull
    private AdStateResult adStateResult;

    public AdResult(@NonNull AdStateResult adStateResult) {
        this.adStateResult = adStateResult;
    }

    @NonNull
    public AdStateResult getAdStateResult() {
        return adStateResult;
    }

    /** Moves to the new state only when it is stronger: unknown, then verified, then reported, then blocked. */
    public void changeAdStateIfNeeded(@NonNull AdStateResult newState) {
        if (strength(newState) > strength(adStateResult)) {
            adStateResult = newState;
        }
    }

    /** Takes the other result's reasons and, if stronger, its state; returns this result. */
    @NonNull
    public AdResult merge(@NonNull AdResult other) {
        blockReasons.addAll(other.blockReasons);
        reportReasons.addAll(other.reportReasons);
        changeAdStateIfNeeded(other.adStateResult);
        return this;
    }

    public void releaseResources() {
        blockReasons.clear();
        reportReasons.clear();
    }

    private static int strength(@NonNull AdStateResult state) {
        switch (state) {
            case VERIFIED:
                return 1;
            case REPORTED:
                return 2;
            case BLOCKED:
                return 3;
            default:
                return 0;
        }
    }
}
