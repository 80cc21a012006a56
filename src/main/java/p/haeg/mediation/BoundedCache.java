/*
 * Keeps a bounded set of keys. map answers membership checks and order records insertion order, so
 * the oldest key can be evicted once more than maxSize keys are held. Keys match by equals and
 * hashCode, as in ConcurrentHashMap.
 */
package p.haeg.mediation;

import androidx.annotation.Nullable;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Thread-safe set of keys that drops the oldest key once the size limit is exceeded.
 */
public class BoundedCache<K> {

    /**
     * Every value is the empty string; only the keys carry meaning.
     */
    public final ConcurrentHashMap<K, String> map;
    public final ConcurrentLinkedQueue<K> order;

    public final int maxSize;

    public BoundedCache(int maxSize) {
        this.maxSize = maxSize;
        this.map = new ConcurrentHashMap<>();
        this.order = new ConcurrentLinkedQueue<>();
    }

    public void addAll(@Nullable K[] values) {
        if (values == null || values.length < 1) return;

        for (K value : values) {
            add(value);
        }
    }

    public boolean contains(@Nullable K key) {
        // The null check matters because ConcurrentHashMap.containsKey throws on a null key.
        return key != null && map.containsKey(key);
    }

    public void remove(@Nullable K key) {
        if (key == null) return;

        try {
            map.remove(key);
            order.remove(key);
        } catch (Exception ignored) {
        }
    }

    public final void trimToSize() {
        // Removes at most one key per call, and add inserts at most one, so without interleaved
        // calls the size returns to maxSize. For example, with maxSize 2, adding a, b and c evicts
        // a.
        if (map.size() > maxSize) {
            K oldest = order.poll();
            if (oldest != null) {
                map.remove(oldest);
            }
        }
    }

    public void add(@Nullable K item) {
        if (item == null) return;

        try {
            // Only a key that was not already present is queued, so a duplicate keeps its first
            // position in eviction order.
            if (map.put(item, "") == null) {
                order.add(item);
            }
            trimToSize();
        } catch (Exception ignored) {
        }
    }

    public void clear() {
        map.clear();
        order.clear();
    }
}
