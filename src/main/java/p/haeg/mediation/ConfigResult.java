package p.haeg.mediation;

/**
 * The outcome of a config or report request, as passed to Callback.onResult. FAILURE_AND_STOP
 * means the backend refused the request for good (e.g. 403), so it is not retried.
 */
public enum ConfigResult {
    SUCCESS,
    FAILURE,
    FAILURE_AND_STOP
}
