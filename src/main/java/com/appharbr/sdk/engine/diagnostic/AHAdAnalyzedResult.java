package com.appharbr.sdk.engine.diagnostic;

/** Outcome of the analysis of one ad, reported to an {@code AHAnalyze} listener. */
public enum AHAdAnalyzedResult {
    ANALYZED_SUCCESSFULLY_ON_AD_LOAD,
    WILL_ANALYZE_ON_DISPLAY,
    NOT_ANALYZED_UNSUPPORTED_AD_NETWORK_OR_VERSION_MISMATCH
}
