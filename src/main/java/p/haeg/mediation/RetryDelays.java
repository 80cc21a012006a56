package p.haeg.mediation;

/**
 * Delay steps, in milliseconds, of the web view wrapper's waits: retryDelays for the checks that the
 * document has content before the script goes in (one step per attempt, the last one repeats),
 * pollDelays for reading window.getEntries() on web views without message ports (one step per 20
 * polls, the last one repeats).
 */
public final class RetryDelays {

    public static final int[] retryDelays = {0, 50, 100, 200, 300, 500, 1000};

    public static final long[] pollDelays = {250L, 500L, 1000L, 2000L, 5000L};

    private RetryDelays() {
    }
}
