package p.haeg.mediation;

import java.util.concurrent.Callable;

/**
 * A unit of work for AdExecutor/AsyncExecutor: a Callable that can drop what it holds (clear)
 * and is finished once it has run.
 */
public interface AdTask<T> extends Callable<T> {

    void clear();

    /** Called after a one-shot run; the task lets go of its payload. */
    default void finish() {
        clear();
    }
}
