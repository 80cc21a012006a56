package com.appharbr.sdk.utils;

/**
 * What a field on a cached reflection path holds, which tells the search how to step into it.
 */
public enum CachedFieldType {
    REGULAR,
    COLLECTION,
    ATOMICREFERENCE,
    OBJECT_ARRAY,
    MAP_KEY,
    MAP_VALUE,
    CHILD_VIEW,
    WEAKREFERENCE,
    PROXY
}
