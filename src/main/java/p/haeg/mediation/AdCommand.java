/*
 * A startable, stoppable ad command with a timeout, whose execute is the Java form of a Kotlin
 * suspend function yielding AdResult2.
 */
package p.haeg.mediation;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdCommand {
    long getTimeoutMs();
    void start();
    void stop();

    boolean isActive();

    @Nullable
    Object execute(@NotNull AdCallback2 callback, @NotNull Continuation<? super AdResult2> continuation);
}
