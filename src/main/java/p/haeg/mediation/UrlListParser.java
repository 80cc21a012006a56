/*
 * Walks an object graph by reflection and gathers URL strings from fields, collections, maps,
 * string arrays, JSON objects, image and video views, and weak references to strings. collectUrls
 * starts a depth-first walk at depth 0 with a new visited cache of 2000 entries. It returns a set
 * in every case, empty on null input or on failure. collectUrlsAsync runs the same walk on the
 * AdExecutor and hands the set to the callback. Each recursion goes one level deeper and stops
 * past maxDepth, and together with the visited cache this keeps cycles from recursing without end.
 */
package p.haeg.mediation;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * This utility class provides a method for collecting URLs from an object using reflection.
 */

public class UrlListParser {

    /**
     * Collects the URLs from the object's fields on a background executor and passes them to the callback.
     */
    public static void collectUrlsAsync(@Nullable Object object, Integer maxDepth, @NonNull ResultCallback2<Set<String>> result) {
        AdExecutor.getInstance().runWithCallback(new SafeCallable(() -> {
            return collectUrls(object, maxDepth);
        }), result);
    }

    /**
     * Collects the URLs from the object's fields using reflection.
     */
    public static Set<String> collectUrls(@Nullable Object object, Integer maxDepth) {

        if (object == null) return new HashSet<>();

        // Once more than 2000 objects are marked, the oldest are evicted and may be walked again
        // if reached later.
        BoundedCache<Object> skipObjects = new BoundedCache<>(2000);
        try {
            // A null maxDepth throws when unboxed here; the catch absorbs it and an empty set is
            // returned.
            return collectUrlsRecursive(object, skipObjects, new HashSet<>(), 0, maxDepth);
        } catch (Exception ignored) {
        } finally {
            // Clearing drops the cache's strong references to visited objects once the walk ends.
            skipObjects.clear();
        }
        return new HashSet<>();
    }

    @NonNull
    public static Set<String> collectUrlsRecursive(@NonNull Object object, @NonNull BoundedCache<Object> ads, @NonNull HashSet<String> result, int currentDepth, int maxDepth) {
        // Depth is checked on entry, so with maxDepth 2 fields are read at depths 0, 1 and 2 and
        // nothing deeper.
        if (currentDepth > maxDepth) return result;

        Field[] fieldsArray = ReflectionHelper.getFields(object, false, ReflectionHelper.isPositive(currentDepth));

        if (fieldsArray.length < 1) {
            return result;
        }

        // Iterate through each field of the object.

        for (java.lang.reflect.Field field : fieldsArray) {
            // Each field has its own try, so a failure skips only that field and the loop
            // continues.
            try {
                Object value = ReflectionHelper.readField(object, field);

                if (value == null) {
                    continue;
                }

                // A URI is added whole and not walked further.
                if (value instanceof URI) {
                    result.add(((URI) value).toString());
                    continue;
                }

                Class<?> currentClass = value.getClass();

                if (AdUtils.isCustomTypePair(currentClass, String.class)) {
                    continue;
                }

                if (ReflectionHelper.isExcludedType(value)) {
                    continue;
                }

                // already visited
                if (ads.contains(value)) {
                    continue;
                }

                if (value instanceof String) {
                    String s = (String) value;

                    // A string that is not a complete URL has URLs extracted from it and then
                    // continues to the checks below, ending at the generic marking and recursion
                    // at the bottom.
                    if (URLUtil.isValidUrl(s)) {
                        result.add(s);
                        continue;
                    }
                    Set<String> extractedURLs = AdUtils.extractUrls(s);
                    result.addAll(extractedURLs);
                }

                // For a dynamic proxy the walk follows its invocation handler instead of the
                // proxy's fields, and the proxy itself is not marked visited.
                if (value instanceof java.lang.reflect.Proxy) {
                    InvocationHandler h = java.lang.reflect.Proxy.getInvocationHandler(value);
                    collectUrlsRecursive(h, ads, result, currentDepth + 1, maxDepth);
                    continue;
                }

                if (value instanceof Collection<?>) {
                    // Collections over 30 elements are marked and skipped unread; for example, a
                    // 31-element list yields nothing.
                    if (((Collection<?>) value).size() > 30) {
                        ads.add(value);
                        continue;
                    }
                    for (Object subObj : (Collection<?>) value) {
                        if (subObj == null) continue;
                        // The collection is marked, not the element, so the element itself is
                        // never recorded as visited.
                        ads.add(value);
                        collectUrlsRecursive(subObj, ads, result, currentDepth + 1, maxDepth);
                    }
                    continue;
                }

                if (value instanceof Map<?, ?>) {
                    try {
                        // Maps use the same 30-entry limit, and each entry with a non-null key and
                        // value has both walked.
                        if (((Map<?, ?>) value).size() > 30) {
                            ads.add(value);
                            continue;
                        }
                        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                            if (entry.getKey() == null || entry.getValue() == null) continue;
                            ads.add(value);
                            collectUrlsRecursive(entry.getKey(), ads, result, currentDepth + 1, maxDepth);
                            collectUrlsRecursive(entry.getValue(), ads, result, currentDepth + 1, maxDepth);
                        }
                        continue;
                    } catch (ConcurrentModificationException e) {
                        // After logging, control falls through to the later checks and ends in the
                        // generic recursion into the map's own fields.
                        Logger2.logException(e);
                    }
                }

                // handle arrays

                if (value instanceof String[]) {
                    // String arrays are scanned in place rather than walked, and arrays over 30
                    // elements are skipped.
                    if (((String[]) value).length > 30) {
                        ads.add(value);
                        continue;
                    }

                    String[] list = (String[]) value;
                    for (String url : list) {
                        if (URLUtil.isValidUrl(url)) {
                            result.add(url);
                        } else if (!TextUtils.isEmpty(url)) {
                            Set<String> extractedURLs = AdUtils.extractUrls(url);
                            result.addAll(extractedURLs);
                        }
                    }
                    continue;
                }

                // handle Json object
                
                if (value instanceof JSONObject) {
                    // Each string value collectStringValues finds is handled like a field string:
                    // added whole if valid, otherwise mined for URLs.
                    for (String url : JsonUtils.collectStringValues((JSONObject) value)) {
                        if (URLUtil.isValidUrl(url)) {
                            result.add(url);
                        } else {
                            Set<String> extractedURLs = AdUtils.extractUrls(url);
                            result.addAll(extractedURLs);
                        }
                    }
                    continue;
                }

                if (value instanceof ImageView) {
                    // Null means the view holds no URI, and nothing is added.
                    Uri uri = getImageViewUri((ImageView) value);
                    if (uri != null) {
                        result.add(uri.toString());
                    }
                    continue;
                }

                if (value instanceof VideoView) {
                    Uri uri = getVideoViewUri((VideoView) value);
                    if (uri != null) {
                        result.add(uri.toString());
                    }
                    continue;
                }

                // Only a reference that still points to a String is handled here; any other weak
                // reference falls through to the generic recursion.
                if (value instanceof WeakReference && ((WeakReference<?>) value).get() instanceof String) {
                    String url = (String) ((WeakReference<?>) value).get();
                    if (URLUtil.isValidUrl(url)) {
                        result.add(url);
                    } else {
                        Set<String> extractedURLs = AdUtils.extractUrls(url);
                        result.addAll(extractedURLs);
                    }
                    continue;
                }

                // Any other object is marked before descending, so a cycle leading back to it is
                // skipped while it stays in the cache.
                ads.add(value);
                collectUrlsRecursive(value, ads, result, currentDepth + 1, maxDepth);

            } catch (Exception ignored) {
            }
        }
        return result;
    }

    @Nullable
    public static Uri getVideoViewUri(@Nullable VideoView videoView) {
        // Reads VideoView's private mUri field by reflection. Only IllegalAccessException becomes
        // null; other failures propagate to the caller, where collectUrlsRecursive's per-field
        // catch absorbs them.
        Field uriField = ReflectionHelper.findDeclaredField(VideoView.class, "mUri");
        uriField.setAccessible(true);
        try {
            return (Uri) uriField.get(videoView);
        } catch (IllegalAccessException ignored) {
            return null;
        }
    }

    @Nullable
    public static Uri getImageViewUri(@Nullable ImageView imageView) {
        // Same reflective read as getVideoViewUri, applied to ImageView's mUri field.
        Field uriField = ReflectionHelper.findDeclaredField(ImageView.class, "mUri");
        uriField.setAccessible(true);
        try {
            return (Uri) uriField.get(imageView);
        } catch (IllegalAccessException ignored) {
            return null;
        }
    }
}
