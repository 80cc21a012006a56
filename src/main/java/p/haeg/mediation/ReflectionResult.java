/*
 * Holds one value found by a reflective field search, with its path, parent object, search depth
 * and, optionally, the stack of cached fields that led to it. resolveAncestor replays part of that
 * stack through ObjectFieldSearch to reach an object higher up the chain. Equality and hashing
 * look only at the found value, so results reaching the same object by different paths compare
 * equal.
 */
package p.haeg.mediation;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.appharbr.sdk.utils.CachedField;

import java.util.Objects;

public class ReflectionResult<T> {

    public T object;

    public String path;

    public Object parent;

    public int maxDeep;

    @Nullable
    public CachedFieldStack<CachedField> cachedFields;

    public ReflectionResult() {
        // empty
    }

    /**
     * Stores a new CachedFieldStack instance built from the argument, not the caller's stack
     * object itself.
     */
    public ReflectionResult(T object, String path, @NonNull CachedFieldStack<CachedField> cachedFields,
            Object parent, int maxDeep) {
        this(object, path, parent, maxDeep);
        this.cachedFields = new CachedFieldStack<>(cachedFields);
    }

    /**
     * Leaves cachedFields null, so unless the public field is set later, resolveAncestor returns
     * null.
     */
    public ReflectionResult(T object, String path, Object parent, int maxDeep) {
        this.object = object;
        this.path = path;
        this.parent = parent;
        this.maxDeep = maxDeep;
    }

    public T getObject() {
        return object;
    }

    public T getObj() {
        return object;
    }

    @Nullable
    public Object resolveAncestor(@NonNull Object object, int backStepsCount) {
        if (cachedFields == null) {
            return null;
        }

        if (backStepsCount > cachedFields.size()) {
            return null;
        }

        AdObjectType type = AdObjectType.UNCACHEABLE;
        Class<Object> objectClass = Object.class;
        Object baseObject = object;

        AdResultHolder result = ObjectFieldSearch.searchFieldPath(type, objectClass, baseObject, "",
                this.cachedFields.subStack(0, this.cachedFields.size() - backStepsCount), false);

        if (!result.isSuccess()) {
            return null;
        }

        return result.getSource();
    }

    public Object getParent() {
        return parent;
    }

    public String getPath() {
        return path;
    }

    @Nullable
    public CachedFieldStack<CachedField> getCachedFields() {
        return cachedFields;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ReflectionResult<?> that = (ReflectionResult<?>) o;
        return Objects.equals(object, that.object);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public int hashCode() {
        return Objects.hash(object);
    }


    @Override
    public String toString() {
        return "ReflectionResult{" +
                "max deep=" + maxDeep +
                ",\npath='" + path + '\'' +
                ",\nparent=" + parent +
                ",\nobject=" + object +
                "\n}";
    }
}
