/*
 * Stores a weak reference to an object of type T, exposes optional data and can be cleared.
 */
package p.haeg.mediation;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdContainer<T> {
    void setRef(@NotNull WeakReference<T> ref);

    @Nullable
    Object getData();

    void clear();
}
