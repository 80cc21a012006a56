/*
 * Keeps an in-memory map from AdObjectType to stacks of cached fields, mirrored in AHStorage under
 * each type's name. The constructor either deletes the stored entries for the given keys or loads
 * them into the map. updateCache writes a stack to both memory and storage only when it differs
 * from the one already held.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.storage.AHStorage;
import com.appharbr.sdk.utils.CachedField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FieldCache {

    public final Map<AdObjectType, CachedFieldStack<CachedField>> cacheMap = new HashMap<>();

    public FieldCache(boolean clear, AdObjectType... keys) {
        // With no keys, nothing is loaded or removed and the map starts empty.
        if (keys.length < 1) {
            return;
        }
        if (clear) {
            removeCached(keys);
        } else {
            loadCached(keys);
        }
    }

    public final void loadCached(AdObjectType... keys) {
        for (AdObjectType key : keys) {
            if (AHStorage.getInstance().contains(key.name())) {
                cacheMap.put(key, AHStorage.getInstance().getList(key.name(), CachedField.class));
            }
        }
    }

    public final void removeCached(AdObjectType[] keys) {
        // Only names already present in storage are passed to remove; the in-memory map is left
        // untouched.
        List<String> valuesKeys = new ArrayList<>();
        for (AdObjectType key : keys) {
            if (AHStorage.getInstance().contains(key.name())) {
                valuesKeys.add(key.name());
            }
        }
        AHStorage.getInstance().remove(valuesKeys.toArray(new String[0]));
    }

    public void updateCache(AdObjectType key, @Nullable CachedFieldStack<CachedField> fields) {
        // Null or empty stacks and the UNCACHEABLE key never reach storage.
        if (fields == null || fields.isEmpty()) {
            return;
        }
        if (key == AdObjectType.UNCACHEABLE) {
            return;
        }

        if (cacheMap.containsKey(key)) {
            CachedFieldStack<CachedField> cachedFields = cacheMap.get(key);
            // A size change, or any position whose fields are not equal, causes a rewrite; equal
            // stacks in the same order cause no write.
            if (cachedFields.size() != fields.size()) {
                storeCache(key, fields);
                return;
            }
            for (int i = 0; i < cachedFields.size(); i++) {

                CachedField current = cachedFields.get(i);
                CachedField newCached = fields.get(i);

                if (!current.equals(newCached)) {
                    storeCache(key, fields);
                    return;
                }
            }
        } else {
            storeCache(key, fields);
        }
    }

    public final void storeCache(AdObjectType key, @NonNull CachedFieldStack<CachedField> fields) {
        cacheMap.put(key, fields);
        AHStorage.getInstance().save(key.name(), fields);
    }

    @Nullable
    public CachedFieldStack<CachedField> getCache(AdObjectType key) {
        return cacheMap.get(key);
    }

    public boolean hasCache(AdObjectType key) {
        return cacheMap.containsKey(key);
    }
}
