/*
 * Keeps a set of items of type T, and performs additions, bulk additions, clearing and copying
 * under one lock.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

public class ResultCallback<T> {
    /**
     * Static, so every ResultCallback instance shares one lock even though each has its own set.
     */
    public static final Object LOCK = new Object();
    public final HashSet<T> items = new HashSet<>();

    public void add(@NonNull T task) {
        synchronized (LOCK) {
            items.add(task);
        }
    }

    public boolean contains(@NonNull T task) {
        synchronized (LOCK) {
            return items.contains(task);
        }
    }


    /**
     * Returns a snapshot taken under the lock, so callers can iterate it while others add. If
     * cloning throws, the error is logged and an empty set is returned.
     */
    public Set<T> copy() {
        try {
            synchronized (LOCK) {
                return (Set<T>) items.clone();
            }
        } catch (Exception ex) {
            Logger2.logException(ex);
        }
        return new HashSet<>();
    }

    public void addAll(@NonNull Set<T> set) {
        synchronized (LOCK) {
            items.addAll(set);
        }
    }

    public void clear() {
        synchronized (LOCK) {
            items.clear();
        }
    }
}
