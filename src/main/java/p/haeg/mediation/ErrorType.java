package p.haeg.mediation;

/**
 * The kind of an SDK telemetry event or error report. Its lower-case name is sent as the report's
 * type and names its sampling rate in the "rates" config.
 */
public enum ErrorType {
    SDK_EXCEPTION,
    SDK_CRASH,
    APP_CRASH,
    SDK_ANR,
    APP_ANR,
    REQUEST_FAILED,
    DEBUG,
    TL_ACTIVITY_NOT_FOUND,
    WEBVIEW_MISSING,
    UNSUPPORTED_SDK,
    MISSING_AD_LISTENER,
    MAIN_THREAD,
    LP_STAT,
    LEVELPLAY_MEDIATION_PROBLEM,
    CONFIG_FAILED,
    AD_NETWORK_NOT_SUPPORTED,
    AD_NETWORK_MISMATCH,
    PIMP
}
