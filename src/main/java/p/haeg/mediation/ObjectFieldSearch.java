/*
 * Walks an object graph by reflection along a cached chain of field entries to reach an object of
 * a wanted type, which may be a string that must contain given text. findMatch picks the route. If
 * the chain's first entry reports it is fully loaded, searchFieldPath follows the stored Field
 * objects directly. Otherwise searchFields scans each object's fields for the one each entry
 * recognises and records it on that entry. Collection, array, map, child-view, reference and proxy
 * entries branch: the rest of the chain is searched from each contained object and the first
 * success wins. Failures end in a failed holder carrying the base object.
 */
package p.haeg.mediation;

import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.utils.CachedField;
import com.appharbr.sdk.utils.CachedFieldType;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class ObjectFieldSearch {
    /**
     * Searches for a field value matching the specified type and optional string content.
     *
     * @param placement     The placement the result belongs to.
     * @param type          The expected type of the field being searched.
     * @param baseObject    The base object from which to start the search.
     * @param fieldCache    Source of the cached field chain for the placement.
     * @param searchString  Optional text a string result must contain while the chain is not fully loaded.
     * @param safe          Passed on to the field lookup while the chain is not fully loaded.
     * @return A successful holder with the matching object, or a failed holder with the base object otherwise.
     */
    @NonNull
    public static AdResultHolder findMatch(@NonNull AdObjectType placement, @NonNull Class<?> type,@NonNull Object baseObject, @NonNull FieldCache fieldCache, String searchString, boolean safe) {
        try {
            CachedFieldStack<CachedField> chain = fieldCache.getCache(placement);
            // An absent or empty chain means there is no known path, so the search fails at once.
            if (chain != null && !chain.isEmpty()) {
                String targetContent = null;

                // The text is lowered with Locale.US, and searchFields lowers each candidate
                // string the same way, so the match ignores case.
                if (!TextUtils.isEmpty(searchString)) {
                    targetContent = searchString.toLowerCase(Locale.US);
                }

                if (isChainFullyLoaded(chain)) {
                    return searchFieldPath(placement, type, baseObject, targetContent,  chain, false);
                } else {
                    return searchFields(placement, type,  baseObject, fieldCache, chain, targetContent, safe);
                }
            }
            return new AdResultHolder(false, placement, baseObject);
        } catch (Exception e) {
            // Exceptions reaching here are logged and sent to the crash reporter, and the caller
            // still gets a failed holder.
            Logger2.log(e);
            CrashReporter.INSTANCE.logException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
            return new AdResultHolder(false, placement, baseObject);
        }
    }


    /**
     * For each chain entry it lists the current object's fields, takes the first one the entry
     * recognises, and moves on according to the entry's type. A REGULAR entry replaces the current
     * object with the field's value. Branching entries recurse with the remaining entries on each
     * contained object. When no field matches an entry, the current object stays as it is for the
     * next entry. After the loop, the current object is tested against type and, for strings,
     * against the search text.
     */
    @NonNull
    public static AdResultHolder searchFields(@NonNull AdObjectType placement,
                                               @NonNull Class<?> type,
                                               @NonNull Object baseObject,
                                               @NonNull FieldCache fieldCache,
                                               @NonNull CachedFieldStack<CachedField> chain,
                                               String searchString,
                                               boolean forceSafe) {
        try {
            Object currentObject = baseObject;

            for (int index = 0; index < chain.size(); index++) {
                CachedField currentFieldEntry = chain.get(index);
                // Fields are fetched again for every entry because currentObject changes as the
                // chain advances.
                Field[] availableFields = ReflectionHelper.getFields(currentObject, forceSafe,false);

                for (Field field : availableFields) {
                    // Fields with empty names are skipped before matching.
                    if (TextUtils.isEmpty(field.getName())) {
                        continue;
                    }
                    if (!currentFieldEntry.isSameField(field)) {
                        continue;
                    }
                    // The matched Field is written onto the shared entry object, so the chain
                    // passed in and every restChain built from it see the change.
                    currentFieldEntry.setField(field);
                    // A fresh list for each matched field. Only branching entries fill it, with
                    // the entries after this one.
                    CachedFieldStack<CachedField> restChain = new CachedFieldStack<>();
                    // A matching field that holds nothing clears the current object and the scan of fields goes on;
                    // a nested search without success keeps the current object for the next chain entry.
                    switch (currentFieldEntry.getType()) {
                        case REGULAR:
                            // Reaching a MessageQueue ends the search as a failure whose holder
                            // carries the queue, not the base object.
                            if (currentObject instanceof MessageQueue) {
                                return new AdResultHolder(false, placement, currentObject);
                            }
                            currentObject = ReflectionHelper.readField(currentObject, field);
                            break;
                        case COLLECTION:
                            Collection<?> col = (Collection<?>) ReflectionHelper.readField(currentObject, field);
                            if (col == null) {
                                currentObject = null;
                                continue;
                            }
                            // Example: for chain [a REGULAR, b COLLECTION, c REGULAR] from X, X.a
                            // gives Y and Y.b gives a list [p, q]. Then [c] is searched from p and
                            // from q. If p.c is of the wanted type, that holder is returned with
                            // the list as payload.
                            restChain.addAll(chain.subList(index + 1, chain.size()));
                            for (Object item : col) {
                                AdResultHolder innerResult = searchFields(placement, type, item, fieldCache, restChain, searchString, forceSafe);
                                if (innerResult.isSuccess()) {
                                    innerResult.setPayload(col);
                                    return innerResult;
                                }
                            }
                            break;
                        case ATOMICREFERENCE:
                            AtomicReference<?> atomicReference = (AtomicReference<?>) ReflectionHelper.readField(currentObject, field);
                            if (atomicReference == null || atomicReference.get() == null) {
                                currentObject = null;
                                continue;
                            }
                            restChain.addAll(chain.subList(index + 1, chain.size()));
                            AdResultHolder innerResultAtomic = searchFields(placement, type, atomicReference.get(), fieldCache, restChain, searchString, forceSafe);
                            if (innerResultAtomic.isSuccess()) {
                                // The payload here is the object that held the reference, not the
                                // reference itself.
                                innerResultAtomic.setPayload(currentObject);
                                return innerResultAtomic;
                            }
                            break;
                        case OBJECT_ARRAY:
                            Object[] arr = (Object[]) ReflectionHelper.readField(currentObject, field);
                            if (arr == null) {
                                currentObject = null;
                                continue;
                            }
                            restChain.addAll(chain.subList(index + 1, chain.size()));
                            for (Object item : arr) {
                                AdResultHolder innerResult = searchFields(placement, type, item, fieldCache, restChain, searchString, forceSafe);
                                if (innerResult.isSuccess()) {
                                    innerResult.setPayload(innerResult);
                                    return innerResult;
                                }
                            }
                            break;
                        case MAP_KEY:
                            Map<?, ?> keyMap = (Map<?, ?>) ReflectionHelper.readField(currentObject, field);
                            if (keyMap == null) {
                                currentObject = null;
                                continue;
                            }
                            restChain.addAll(chain.subList(index + 1, chain.size()));
                            // Only keys are searched from; the map's values are not visited for
                            // MAP_KEY.
                            for (Object key : keyMap.entrySet()) {
                                AdResultHolder keyResult = searchFields(placement, type, ((Map.Entry<?, ?>) key).getKey(), fieldCache, restChain, searchString, forceSafe);
                                if (keyResult.isSuccess()) {
                                    keyResult.setPayload(keyMap);
                                    return keyResult;
                                }
                            }
                            break;
                        case MAP_VALUE:
                            Map<?, ?> valueMap = (Map<?, ?>) ReflectionHelper.readField(currentObject, field);
                            if (valueMap == null) {
                                currentObject = null;
                                continue;
                            }
                            restChain.addAll(chain.subList(index + 1, chain.size()));
                            for (Object entry : valueMap.entrySet()) {
                                AdResultHolder valueResult = searchFields(placement, type, ((Map.Entry<?, ?>) entry).getValue(), fieldCache, restChain, searchString, forceSafe);
                                if (valueResult.isSuccess()) {
                                    valueResult.setPayload(valueMap);
                                    return valueResult;
                                }
                            }
                            break;
                        case CHILD_VIEW:
                            ViewGroup parent = (ViewGroup) ReflectionHelper.readField(currentObject, field);
                            if (parent == null) {
                                currentObject = null;
                                continue;
                            }
                            restChain.addAll(chain.subList(index + 1, chain.size()));
                            // Children are tried in index order and null children are skipped, so
                            // the first child that succeeds wins.
                            for (int i = 0; i < parent.getChildCount(); i++) {
                                View child = parent.getChildAt(i);
                                if (child == null) {
                                    continue;
                                }
                                AdResultHolder childResult = searchFields(placement, type, child, fieldCache, restChain, searchString, forceSafe);
                                if (childResult.isSuccess()) {
                                    childResult.setPayload(childResult);
                                    return childResult;
                                }
                            }
                            break;
                        case WEAKREFERENCE:
                            WeakReference<?> weakRef = (WeakReference<?>) ReflectionHelper.readField(currentObject, field);
                            if (weakRef == null || weakRef.get() == null) {
                                currentObject = null;
                                continue;
                            }
                            restChain.addAll(chain.subList(index + 1, chain.size()));
                            AdResultHolder weakResult = searchFields(placement, type, weakRef.get(), fieldCache, restChain, searchString, forceSafe);
                            if (weakResult.isSuccess()) {
                                weakResult.setPayload(currentObject);
                                return weakResult;
                            }
                            break;
                        case PROXY:
                            Proxy proxyObject = (Proxy) ReflectionHelper.readField(currentObject, field);
                            if (proxyObject == null) {
                                currentObject = null;
                                continue;
                            }
                            restChain.addAll(chain.subList(index + 1, chain.size()));
                            // The search continues inside the proxy's invocation handler, not the
                            // proxy object.
                            AdResultHolder proxyResult = searchFields(placement, type, Proxy.getInvocationHandler(proxyObject), fieldCache, restChain, searchString, forceSafe);
                            if (proxyResult.isSuccess()) {
                                proxyResult.setPayload(currentObject);
                                return proxyResult;
                            }
                            break;
                        default:
                            break;
                    }
                    // Only the first field the entry recognises is used; the next entry starts
                    // from the current object as it now stands.
                    break;
                }
            }


            // Non-strings, or any object when no text is given, succeed on the instance check
            // alone. A null current object fails because isInstance(null) is false. Example: text
            // "ad" matches "MyAD_View", since "myad_view" contains "ad".
            if (type.isInstance(currentObject)) {
                if (searchString == null || !(currentObject instanceof String)) {
                    return new AdResultHolder(true, placement, currentObject);
                }
                return ((String) currentObject).toLowerCase(Locale.US).contains(searchString)
                        ? new AdResultHolder(true, placement, currentObject)
                        : new AdResultHolder(false, placement, baseObject);
            }

        } catch (Exception | OutOfMemoryError ignored) {
        }

        // Reached when nothing matched, or after an exception or OutOfMemoryError was swallowed
        // above.
        return new AdResultHolder(false, placement, baseObject);
    }


    /**
     * Follows the Field already stored on each entry without scanning, and stops as soon as the
     * current object becomes null. A null container sets the current object to null, which ends
     * the loop and fails the type check. When a branch finds nothing, the current object stays as
     * the object that held the container, and later entries are read from it.
     */
    @NonNull
    public static AdResultHolder searchFieldPath(@NonNull AdObjectType placement,
                                                  @NonNull Class<?> type,
                                                  @NonNull Object baseObject,
                                                  String searchString,
                                                  @NonNull CachedFieldStack<CachedField> chain,
                                                  boolean forceSafe) {
        try {
            Object currentObject = baseObject;

            // A null current object ends the walk. Unlike searchFields, no other field is tried.
            for (int j = 0; j < chain.size() && currentObject != null; j++) {
                Field currentField = chain.get(j).getField();
                CachedFieldType fieldType = chain.get(j).getType();
                CachedFieldStack<CachedField> restChain = new CachedFieldStack<>();

                switch (fieldType) {
                    case REGULAR:
                        // A MessageQueue ends the walk as a failure, just as in searchFields.
                        if (currentObject instanceof MessageQueue) {
                            return new AdResultHolder(false, placement, currentObject);
                        }
                        currentObject = ReflectionHelper.readField(currentObject, currentField);
                        break;
                    case COLLECTION:
                        Collection<?> collectionObj = (Collection<?>) ReflectionHelper.readField(currentObject, currentField);
                        if (collectionObj == null) {
                            currentObject = null;
                            break;
                        }
                        restChain.addAll(chain.subList(j + 1, chain.size()));
                        for (Object item : collectionObj) {
                            AdResultHolder result = searchFieldPath(placement, type, item, searchString, restChain, true);
                            if (result.isSuccess()) {
                                result.setPayload(collectionObj);
                                return result;
                            }
                        }
                        break;
                    case ATOMICREFERENCE:
                        AtomicReference<?> atomicObj = (AtomicReference<?>) ReflectionHelper.readField(currentObject, currentField);
                        if (atomicObj == null || atomicObj.get() == null) {
                            currentObject = null;
                            break;
                        }
                        restChain.addAll(chain.subList(j + 1, chain.size()));
                        AdResultHolder atomicResult = searchFieldPath(placement, type, atomicObj.get(), searchString, restChain, false);
                        if (atomicResult.isSuccess()) {
                            // The payload is the object holding the reference, not the reference.
                            atomicResult.setPayload(currentObject);
                            return atomicResult;
                        }
                        break;
                    case OBJECT_ARRAY:
                        Object[] arrayObj = (Object[]) ReflectionHelper.readField(currentObject, currentField);
                        if (arrayObj == null) {
                            currentObject = null;
                            break;
                        }
                        restChain.addAll(chain.subList(j + 1, chain.size()));
                        for (Object item : arrayObj) {
                            AdResultHolder result = searchFieldPath(placement, type, item, searchString, restChain, true);
                            if (result.isSuccess()) {
                                result.setPayload(arrayObj);
                                return result;
                            }
                        }
                        break;
                    case MAP_KEY:
                        Map<?, ?> keyMapObj = (Map<?, ?>) ReflectionHelper.readField(currentObject, currentField);
                        if (keyMapObj == null) {
                            currentObject = null;
                            break;
                        }
                        restChain.addAll(chain.subList(j + 1, chain.size()));
                        for (Object keyObj : keyMapObj.entrySet()) {
                            AdResultHolder result = searchFieldPath(placement, type, ((Map.Entry<?, ?>) keyObj).getKey(), searchString, restChain, true);
                            if (result.isSuccess()) {
                                result.setPayload(keyMapObj);
                                return result;
                            }
                        }
                        break;
                    case MAP_VALUE:
                        Map<?, ?> valueMapObj = (Map<?, ?>) ReflectionHelper.readField(currentObject, currentField);
                        if (valueMapObj == null) {
                            currentObject = null;
                            break;
                        }
                        restChain.addAll(chain.subList(j + 1, chain.size()));
                        for (Object entry : valueMapObj.entrySet()) {
                            AdResultHolder result = searchFieldPath(placement, type, ((Map.Entry<?, ?>) entry).getValue(), searchString, restChain, true);
                            if (result.isSuccess()) {
                                result.setPayload(valueMapObj);
                                return result;
                            }
                        }
                        break;
                    case CHILD_VIEW:
                        ViewGroup viewGroupObj = (ViewGroup) ReflectionHelper.readField(currentObject, currentField);
                        if (viewGroupObj == null) {
                            currentObject = null;
                            break;
                        }
                        restChain.addAll(chain.subList(j + 1, chain.size()));
                        for (int k = 0; k < viewGroupObj.getChildCount(); k++) {
                            View child = viewGroupObj.getChildAt(k);
                            if (child == null) {
                                continue;
                            }
                            AdResultHolder childResult = searchFieldPath(placement, type, child, searchString, restChain, true);
                            if (childResult.isSuccess()) {
                                childResult.setPayload(childResult);
                                return childResult;
                            }
                        }
                        break;
                    case WEAKREFERENCE:
                        WeakReference<?> weakRefObj = (WeakReference<?>) ReflectionHelper.readField(currentObject, currentField);
                        if (weakRefObj == null || weakRefObj.get() == null) {
                            currentObject = null;
                            break;
                        }
                        restChain.addAll(chain.subList(j + 1, chain.size()));
                        AdResultHolder weakResult = searchFieldPath(placement, type, weakRefObj.get(), searchString, restChain, false);
                        if (weakResult.isSuccess()) {
                            weakResult.setPayload(currentObject);
                            return weakResult;
                        }
                        break;
                    case PROXY:
                        Proxy proxyObj = (Proxy) ReflectionHelper.readField(currentObject, currentField);
                        if (proxyObj == null) {
                            currentObject = null;
                            break;
                        }
                        restChain.addAll(chain.subList(j + 1, chain.size()));
                        // The walk continues inside the proxy's invocation handler, not the proxy
                        // object.
                        AdResultHolder proxyResult = searchFieldPath(placement, type, Proxy.getInvocationHandler(proxyObj), searchString, restChain, false);
                        if (proxyResult.isSuccess()) {
                            proxyResult.setPayload(currentObject);
                            return proxyResult;
                        }
                        break;
                    default:
                        break;
                }
            }


            // Any instance of type succeeds here. Unlike searchFields, string contents are not
            // checked on this path.
            return type.isInstance(currentObject) ? new AdResultHolder(true, placement, currentObject) : new AdResultHolder(false, placement, baseObject);
        } catch (Exception | OutOfMemoryError ignored) {
        }

        return new AdResultHolder(false, placement, baseObject);
    }


    /**
     * Only the first entry's flag is consulted, and a null or empty chain counts as not loaded.
     */
    public static boolean isChainFullyLoaded(@Nullable CachedFieldStack<CachedField> chain) {
        if (chain == null || chain.isEmpty()) {
            return false;
        }
        return chain.get(0).isFullyLoaded();
    }

}
