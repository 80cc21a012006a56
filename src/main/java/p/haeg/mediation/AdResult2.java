package p.haeg.mediation;

/** Outcome of a config or service download round: first success, periodic refresh success, failure (retried), or failure that stops the retries. */
public enum AdResult2 {
    SUCCESS,
    SUCCESS_PERIODIC,
    FAILURE,
    FAILURE_AND_STOP
}
