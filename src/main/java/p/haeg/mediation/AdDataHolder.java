/*
 * Stores a weak reference to an object of type T, exposes optional data and can be cleared.
 */
package p.haeg.mediation;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdDataHolder<T> {
    void setRef(@NotNull WeakReference<T> ref);

    @Nullable
    Object getData();

    // Holders with nothing to empty keep this no-op.
    default void clear() {
    }
}
