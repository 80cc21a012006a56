package p.haeg.mediation;

/**
 * The thread a task's result is delivered on.
 */
public enum TaskThread {
    MAIN,
    BACKGROUND
}
