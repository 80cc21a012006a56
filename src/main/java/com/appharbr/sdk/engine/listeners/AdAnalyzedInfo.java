/*
 * Carries the outcome of one ad's analysis along with the ad details inherited from AdInfo; the
 * outcome is fixed at construction.
 */
package com.appharbr.sdk.engine.listeners;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.diagnostic.AHAdAnalyzedResult;

/** Payload of {@link AHAnalyze#onAdAnalyzed}. */
public class AdAnalyzedInfo extends AdInfo {
    @NonNull
    private final AHAdAnalyzedResult analyzedResult;

    public AdAnalyzedInfo(@NonNull AHAdAnalyzedResult analyzedResult) {
        this.analyzedResult = analyzedResult;
    }

    @NonNull
    public AHAdAnalyzedResult getAnalyzedResult() {
        return analyzedResult;
    }
}
