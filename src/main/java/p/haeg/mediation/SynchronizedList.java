/*
 * Keeps items in an ArrayList and runs each add, size, indexed get and clear under one lock, so
 * several threads can share the list.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class SynchronizedList<T> {

    public final List<T> items;
    /**
     * Static, so every instance of every element type locks on this one monitor rather than one
     * per list.
     */
    public static final Object LOCK = new Object();

    public SynchronizedList() {
        items = new ArrayList<>();
    }

    public void add(@NonNull T item) {
        synchronized (LOCK) {
            items.add(item);
        }
    }

    public int size() {
        synchronized (LOCK) {
            return items.size();
        }
    }

    @Nullable
    public T get(int idx) {
        synchronized (LOCK) {
            // An index at or past the end yields null instead of throwing; idx must still be
            // non-negative.
            if (items.size() <= idx) {
                return null;
            }
            return items.get(idx);
        }
    }

    public void clear() {
        synchronized (LOCK) {
            items.clear();
        }
    }

}
