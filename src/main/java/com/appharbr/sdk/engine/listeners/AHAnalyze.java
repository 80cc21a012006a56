package com.appharbr.sdk.engine.listeners;

import androidx.annotation.NonNull;

/** Optional capability of the global listener: a report for every analysed ad. */
public interface AHAnalyze extends AHListener {
    void onAdAnalyzed(@NonNull AdAnalyzedInfo analyzedInfo);
}
