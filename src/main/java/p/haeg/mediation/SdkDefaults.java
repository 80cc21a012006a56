package p.haeg.mediation;

/**
 * Values the SDK uses when the host app gives none.
 */
public final class SdkDefaults {

    /**
     * How long an ad handed over for verification may wait for a result before
     * AdVerificationListener reports it as not verified with reason TIMEOUT.
     */
    public static final long DEFAULT_TIMEOUT_MILLIS = 5000L;
}
