package com.appharbr.sdk.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Field;
import java.util.Objects;

/**
 * One step of a cached reflection path: the field's name and declaring class, and what the field
 * holds (CachedFieldType). The Field itself is not stored; a path read back from storage has none
 * until a search matches each step to a live field again (isSameField, setField).
 */
public class CachedField {

    private String name;
    private String declaringClass;
    private CachedFieldType type;
    @Nullable
    private transient Field field;

    public CachedField() {
        // for Gson
    }

    public CachedField(@NonNull Field field, @NonNull CachedFieldType type) {
        this.name = field.getName();
        this.declaringClass = field.getDeclaringClass().getName();
        this.type = type;
        this.field = field;
    }

    public CachedFieldType getType() {
        return type;
    }

    @Nullable
    public Field getField() {
        return field;
    }

    public void setField(@Nullable Field field) {
        this.field = field;
    }

    public boolean isSameField(@NonNull Field other) {
        return other.getName().equals(name) && other.getDeclaringClass().getName().equals(declaringClass);
    }

    /** True once the step holds its live Field, so the path can be followed without searching. */
    public boolean isFullyLoaded() {
        return field != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CachedField)) return false;
        CachedField that = (CachedField) o;
        return Objects.equals(name, that.name) && Objects.equals(declaringClass, that.declaringClass) && type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, declaringClass, type);
    }
}
