/*
 * find first follows the path a FieldCache holds for the key, through ObjectFieldSearch. If that
 * gives nothing, it falls back to search, which runs a fresh Walker for each depth limit from 1
 * upward, and then writes the found field chain back under the key. Walker walks depth-first and
 * keeps a stack of CachedField entries and a stack of field names in step with its position, so a
 * match comes with the route to it. collect runs one Walker at full depth that gathers matches
 * instead of stopping at the first. The public functions all delegate to get, getAsync, collect or
 * byClassName.
 */
package p.haeg.mediation

import android.os.Handler
import android.os.Looper
import com.appharbr.sdk.utils.CachedField
import com.appharbr.sdk.utils.CachedFieldType
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.Proxy
import java.util.IdentityHashMap
import java.util.concurrent.atomic.AtomicReference

/**
 * Finds objects inside an ad network's object graph by reflection: through the fields of each
 * object, the items of collections, maps and arrays, and the targets of references, down to a
 * maximum depth ("md", at least 1). The shallowest match wins. The field path to what a key
 * finds is kept in a FieldCache under that key (not for UNCACHEABLE), so later lookups follow
 * the path first. Lookups never throw; they log and give null.
 *
 * The many names below are the names the callers use; each is one of a few lookups.
 */
object ReflectionUtils {

    /**
     * Built on first use by cache() and dropped by clearCache; both are synchronized on this
     * object, so a clear never interleaves with a build.
     */
    private var fieldCache: FieldCache? = null
    /**
     * Created on the first asynchronous lookup; getAsync posts every result through it.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** A match of [search]: the object, what holds it, and the fields that lead to it. */
    internal class Hit(val value: Any, val parent: Any?, val path: String, val chain: CachedFieldStack<CachedField>)

    /**
     * SdkSession.isSdkVersionChanged() is read only when the cache is built, so after clearCache
     * the next lookup reads it again.
     */
    @Synchronized
    private fun cache(): FieldCache = fieldCache
        ?: FieldCache(SdkSession.isSdkVersionChanged(), *AdObjectType.values()).also { fieldCache = it }

    /** Drops the paths held in memory; they are read again from storage when next needed. */
    @JvmStatic
    @Synchronized
    fun clearCache() {
        fieldCache = null
    }

    /** The shallowest object under [source] (itself included) that [match] accepts. */
    internal fun search(source: Any?, md: Int?, match: (Any) -> Boolean): Hit? {
        source ?: return null
        return try {
            (1..maxOf(md ?: 0, 1)).firstNotNullOfOrNull { depth -> Walker(depth, match, null).visit(source, null, 0) }
        } catch (e: Exception) {
            Logger2.logException(e)
            null
        }
    }

    /** Every object under [source] that [match] accepts. */
    internal fun collect(source: Any?, md: Int?, match: (Any) -> Boolean): List<Any> {
        val found = ArrayList<Any>()
        source ?: return found
        try {
            // A single pass at full depth, so items come in depth-first field order, not
            // shallowest first.
            Walker(maxOf(md ?: 0, 1), match, found).visit(source, null, 0)
        } catch (e: Exception) {
            Logger2.logException(e)
        }
        // If the walk threw partway, the matches added before the throw are still returned.
        return found
    }

    /**
     * When all is null, the first match ends the walk as a Hit. Otherwise every match is added to
     * all and the walk never returns a Hit.
     */
    private class Walker(val maxDepth: Int, val match: (Any) -> Boolean, val all: MutableList<Any>?) {
        /** The shallowest depth each object was reached at; one reached again no shallower is not walked again. */
        val visited = IdentityHashMap<Any, Int>()
        /**
         * Pushed and popped by step around each field; a Hit gets a copy, so later pops do not
         * change it.
         */
        val chain = CachedFieldStack<CachedField>()
        /**
         * Joined with "." into Hit.path, e.g. fields "ad" then "view" give "ad.view". Items of a
         * collection add no index, so a match inside list field "ads" has the path "ads".
         */
        val names = ArrayList<String>()

        fun visit(value: Any, parent: Any?, depth: Int): Hit? {
            // An object is walked again only when it is now reached at a shallower depth, because
            // it then has more levels left below it. The map compares by identity, so cycles end,
            // and equal but distinct objects are each walked.
            visited[value]?.let { if (it <= depth) return null }
            // In collect mode this keeps an object that is walked a second time from being added
            // twice.
            val first = visited.put(value, depth) == null
            // The match is tested before the depth check, so an object at exactly maxDepth can
            // still match; only its fields are not read.
            if (match(value)) {
                if (all == null) return Hit(value, parent, names.joinToString("."), CachedFieldStack(chain))
                if (first) all.add(value)
            }
            if (depth >= maxDepth || AdUtils.isSimpleValue(value) || value is Class<*>) return null
            for (field in ReflectionHelper.getFields(value, false, depth > 0)) {
                // Static fields are skipped, so class-wide values are not searched as part of each
                // object.
                if (Modifier.isStatic(field.modifiers)) continue
                // Null fields are skipped before their name is pushed.
                val child = ReflectionHelper.readField(value, field) ?: continue
                names.add(field.name)
                val hit = visitField(child, value, field, depth + 1)
                // The name is popped before a hit is returned, so names stays balanced; the hit
                // already holds its joined path.
                names.removeAt(names.size - 1)
                if (hit != null) return hit
            }
            return null
        }

        /**
         * Items of a container, and the targets of references and proxies, are visited at the same
         * depth as the field that holds them, so a container costs no extra level. Map values are
         * searched before keys. A WeakReference, AtomicReference or Proxy is never matched itself;
         * only what it points to is.
         */
        private fun visitField(child: Any, owner: Any, field: Field, depth: Int): Hit? = when (child) {
            is Collection<*> -> step(field, CachedFieldType.REGULAR) { self(child, owner) }
                ?: step(field, CachedFieldType.COLLECTION) { visitAll(child.toList(), child, depth) }
            is Map<*, *> -> step(field, CachedFieldType.REGULAR) { self(child, owner) }
                ?: step(field, CachedFieldType.MAP_VALUE) { visitAll(child.values.toList(), child, depth) }
                ?: step(field, CachedFieldType.MAP_KEY) { visitAll(child.keys.toList(), child, depth) }
            is Array<*> -> step(field, CachedFieldType.REGULAR) { self(child, owner) }
                ?: step(field, CachedFieldType.OBJECT_ARRAY) { visitAll(child.toList(), child, depth) }
            is WeakReference<*> -> step(field, CachedFieldType.WEAKREFERENCE) { child.get()?.let { visit(it, owner, depth) } }
            is AtomicReference<*> -> step(field, CachedFieldType.ATOMICREFERENCE) { child.get()?.let { visit(it, owner, depth) } }
            is Proxy -> step(field, CachedFieldType.PROXY) { visit(Proxy.getInvocationHandler(child), owner, depth) }
            else -> step(field, CachedFieldType.REGULAR) { visit(child, owner, depth) }
        }

        /** A collection, map or array is a match itself too, before its items are searched. */
        private fun self(value: Any, parent: Any): Hit? {
            if (!match(value)) return null
            if (all == null) return Hit(value, parent, names.joinToString("."), CachedFieldStack(chain))
            // This entry only keeps a container reached through several fields from being added
            // twice. Its value is maxDepth, so it does not stop a visit of the same object at any
            // depth below maxDepth.
            if (visited.putIfAbsent(value, maxDepth) == null) all.add(value)
            return null
        }

        private fun visitAll(items: List<Any?>, holder: Any, depth: Int): Hit? =
            items.firstNotNullOfOrNull { item -> item?.let { visit(it, holder, depth) } }

        /**
         * Pushing before next and popping after it keeps chain equal to the fields from the root
         * to the current object. A throw from next skips the pop, but the throw ends the whole
         * walk, and its Walker is then dropped.
         */
        private inline fun step(field: Field, type: CachedFieldType, next: () -> Hit?): Hit? {
            chain.push(CachedField(field, type))
            val hit = next()
            chain.pop()
            return hit
        }
    }

    /**
     * The object of [type] under [source] that [match] accepts, looked up first along the path
     * cached for [id].
     */
    @Suppress("UNCHECKED_CAST")
    internal fun <T> find(
        id: AdObjectType?, type: Class<T>, source: Any?, md: Int?, text: String? = null,
        match: (Any) -> Boolean = { true }
    ): ReflectionResult<T>? {
        source ?: return null
        return try {
            // Lookups without a key, or with UNCACHEABLE, never read or write the cache; every
            // such call walks the graph.
            val cacheable = id != null && id != AdObjectType.UNCACHEABLE
            if (cacheable) {
                val held = ObjectFieldSearch.findMatch(id!!, type, source, cache(), text, false)
                // A value found through the cached path must also pass match; if it does not, the
                // full walk runs as if nothing were cached.
                if (held.isSuccess && match(held.source)) {
                    // This route has no dotted path. Its parent is the payload of the cached
                    // lookup, or source when that is null.
                    return ReflectionResult(held.source as T, null, cache().getCache(id) ?: CachedFieldStack(), held.payload ?: source, md ?: 0)
                }
            }
            search(source, md) { type.isInstance(it) && match(it) }?.let { hit ->
                if (cacheable) cache().updateCache(id, hit.chain)
                // The md stored is the caller's value or 0, not the clamped depth that search
                // used.
                ReflectionResult(hit.value as T, hit.path, hit.chain, hit.parent, md ?: 0)
            }
        } catch (e: Exception) {
            Logger2.logException(e)
            null
        }
    }

    private fun <T> get(id: AdObjectType?, type: Class<T>, source: Any?, md: Int?): T? = find(id, type, source, md)?.`object`

    /** Looks the object up on a background thread and hands it (or null) to [callback] on the main thread. */
    private fun <T> getAsync(id: AdObjectType?, type: Class<T>, source: Any?, md: Int?, callback: ResultCallback2<T>) {
        // find catches its own exceptions, so the callback is always posted to the main thread,
        // with null when nothing was found.
        AdExecutor.getInstance().execute {
            val found = get(id, type, source, md)
            mainHandler.post { callback.onResult(found) }
        }
    }

    /**
     * A plain substring test on the fully qualified class name: "Adapter" matches
     * "a.b.MyAdapterImpl". It uses no key, so nothing is cached.
     */
    private fun byClassName(source: Any?, name: String, depth: Int?): ReflectionResult<Any>? =
        search(source, depth) { it.javaClass.name.contains(name) }?.let { ReflectionResult(it.value, it.path, it.chain, it.parent, depth ?: 0) }

    // One object of a type, looked up along the path cached for the key.
    @JvmStatic fun <T> findObject(source: AdObjectType?, targetClass: Class<T>, baseObject: Any?, md: Int?): T? = get(source, targetClass, baseObject, md)
    /**
     * Each alias passes its arguments through unchanged in the order key, class, source, depth. In
     * aliases whose last parameter has another name, that parameter is still the depth.
     */
    @JvmStatic fun <T> findTarget(id: AdObjectType?, targetClass: Class<T>, source: Any?, md: Int?): T? = get(id, targetClass, source, md)
    @JvmStatic fun <T> findInstance(id: AdObjectType?, targetClass: Class<T>, source: Any?, md: Int?): T? = get(id, targetClass, source, md)
    @JvmStatic fun <T> createInstance(id: AdObjectType?, targetClass: Class<T>, source: Any?, md: Int?): T? = get(id, targetClass, source, md)
    @JvmStatic fun <T> buildAdObject(id: AdObjectType?, targetClass: Class<T>, source: Any?, md: Int?): T? = get(id, targetClass, source, md)
    @JvmStatic fun <T> extractObject(id: AdObjectType?, targetClass: Class<T>, source: Any?, md: Int?): T? = get(id, targetClass, source, md)
    @JvmStatic fun <T> findAdObject(id: AdObjectType?, targetClass: Class<T>, source: Any?, md: Int?): T? = get(id, targetClass, source, md)
    @JvmStatic fun <T> findFieldForType(id: AdObjectType?, targetClass: Class<T>, source: Any?, md: Int?): T? = get(id, targetClass, source, md)
    @JvmStatic fun <T> findFieldValue(id: AdObjectType?, targetClass: Class<T>, source: Any?, md: Int?): T? = get(id, targetClass, source, md)
    @JvmStatic fun <T> getFieldValue(id: AdObjectType?, targetClass: Class<T>, source: Any?, md: Int?): T? = get(id, targetClass, source, md)
    @JvmStatic fun <T> getReflectedObject(id: AdObjectType?, targetClass: Class<T>, source: Any?, md: Int?): T? = get(id, targetClass, source, md)
    @JvmStatic fun <T> getValue(id: AdObjectType?, targetClass: Class<T>, source: Any?, md: Int?): T? = get(id, targetClass, source, md)
    @JvmStatic fun <T> resolve(id: AdObjectType?, targetClass: Class<T>, source: Any?, md: Int?): T? = get(id, targetClass, source, md)
    @JvmStatic fun <T> resolveListener(id: AdObjectType?, targetClass: Class<T>, source: Any?, md: Int?): T? = get(id, targetClass, source, md)
    @JvmStatic fun <T> searchByType(id: AdObjectType?, targetClass: Class<T>, source: Any?, md: Int?): T? = get(id, targetClass, source, md)
    @JvmStatic fun <T> searchObject(id: AdObjectType?, targetClass: Class<T>, source: Any?, md: Int?): T? = get(id, targetClass, source, md)
    @JvmStatic fun <T> reflectObject(id: AdObjectType?, targetClass: Class<T>, source: Any?, md: Int?): T? = get(id, targetClass, source, md)
    @JvmStatic fun <T> getVersionSpecificField(id: AdObjectType?, targetClass: Class<T>, source: Any?, md: Int?): T? = get(id, targetClass, source, md)
    @JvmStatic fun <T> findField(id: AdObjectType?, targetClass: Class<T>, source: Any?, md: Int?): T? = get(id, targetClass, source, md)
    @JvmStatic fun <T> createObject(objectType: AdObjectType?, targetClass: Class<T>, source: Any?, md: Int?): T? = get(objectType, targetClass, source, md)
    @JvmStatic fun <T> wrapAdObject(classType: AdObjectType?, originalObjectClass: Class<T>, inputObject: Any?, mdAdapter: Int?): T? = get(classType, originalObjectClass, inputObject, mdAdapter)
    @JvmStatic fun <T> convert(objectType: AdObjectType?, targetType: Class<T>, obj: Any?, dataClass: Int?): T? = get(objectType, targetType, obj, dataClass)
    @JvmStatic fun <T> findInstanceForRef(adType: AdObjectType?, currentClass: Class<T>, objectInstance: Any?, paramIndex: Int?): T? = get(adType, currentClass, objectInstance, paramIndex)
    @JvmStatic fun <T> findFieldByKey(key: AdObjectType?, targetClass: Class<T>, source: Any?, depth: Int?): T? = get(key, targetClass, source, depth)

    // One object of a type, without a key (nothing cached).
    @JvmStatic fun <T> findObject(targetClass: Class<T>, source: Any?, md: Int?): T? = get(null, targetClass, source, md)
    /**
     * These pass a null key, so they never use the cache.
     */
    @JvmStatic fun <T> findField(targetClass: Class<T>, source: Any?, md: Int?): T? = get(null, targetClass, source, md)
    @JvmStatic fun <T> findInstance(targetClass: Class<T>, source: Any?, md: Int?): T? = get(null, targetClass, source, md)
    @JvmStatic fun <T> createObject(targetClass: Class<T>, source: Any?, md: Int?): T? = get(null, targetClass, source, md)
    @JvmStatic fun <T> createInstanceUncached(targetClass: Class<T>, source: Any?, md: Int?): T? = get(null, targetClass, source, md)
    @JvmStatic fun <T> getDeclaredFieldValueCached(targetClass: Class<T>, source: Any?, md: Int?): T? = get(null, targetClass, source, md)
    @JvmStatic fun <T> findAncestor(targetClass: Class<T>, source: Any?, md: Int?): T? = get(null, targetClass, source, md)
    @JvmStatic fun <T> resolveByType(targetClass: Class<T>, source: Any?, md: Int?): T? = get(null, targetClass, source, md)
    @JvmStatic fun <T> getCallbackOrNull(targetClass: Class<T>, source: Any?, md: Int?): T? = get(null, targetClass, source, md)
    @JvmStatic fun <T> findObjectByClass(source: Class<T>, baseObject: Any?, md: Int?): T? = get(null, source, baseObject, md)
    @JvmStatic fun <T> wrapAdObject(originalObjectClass: Class<T>, inputObject: Any?, mdVersion: Int?): T? = get(null, originalObjectClass, inputObject, mdVersion)

    // One object of a type, handed to a callback on the main thread.
    @JvmStatic fun <T> attachAdObject(id: AdObjectType?, targetClass: Class<T>, source: Any?, md: Int?, callback: ResultCallback2<T>) = getAsync(id, targetClass, source, md, callback)
    /**
     * Like the others here, this returns at once and gives its result only through the callback.
     */
    @JvmStatic fun <T> findObjectWithCallback(source: AdObjectType?, targetClass: Class<T>, baseObject: Any?, md: Int?, callback: ResultCallback2<T>) = getAsync(source, targetClass, baseObject, md, callback)
    @JvmStatic fun <T> findFieldAsync(id: AdObjectType?, targetClass: Class<T>, source: Any?, md: Int?, callback: ResultCallback2<T>) = getAsync(id, targetClass, source, md, callback)
    @JvmStatic fun <T> findInstanceAsync(sourceTypes: AdObjectType?, currentClass: Class<T>, objectInstance: Any?, paramIndex: Int?, callback: ResultCallback2<T>) = getAsync(sourceTypes, currentClass, objectInstance, paramIndex, callback)
    @JvmStatic fun <T> invokeCallback(id: AdObjectType?, targetClass: Class<T>, source: Any?, md: Int?, callback: ResultCallback2<T>) = getAsync(id, targetClass, source, md, callback)
    @JvmStatic fun <T> onObjectFound(id: AdObjectType?, targetClass: Class<T>, source: Any?, md: Int?, callback: ResultCallback2<T>) = getAsync(id, targetClass, source, md, callback)
    @JvmStatic fun <T> reflectObject(id: AdObjectType?, targetClass: Class<T>, source: Any?, md: Int?, callback: ResultCallback2<T>) = getAsync(id, targetClass, source, md, callback)
    @JvmStatic fun <T> reflectWebView(id: AdObjectType?, targetClass: Class<T>, source: Any?, md: Int?, callback: ResultCallback2<T>) = getAsync(id, targetClass, source, md, callback)
    @JvmStatic fun <T> resolveAndPerform(id: AdObjectType?, targetClass: Class<T>, source: Any?, md: Int?, callback: ResultCallback2<T>) = getAsync(id, targetClass, source, md, callback)
    @JvmStatic fun <T> resolveWebView(id: AdObjectType?, targetClass: Class<T>, source: Any?, md: Int?, callback: ResultCallback2<T>) = getAsync(id, targetClass, source, md, callback)
    @JvmStatic fun <T> resolveWithCallback(id: AdObjectType?, targetClass: Class<T>, source: Any?, md: Int?, callback: ResultCallback2<T>) = getAsync(id, targetClass, source, md, callback)
    @JvmStatic fun <T> findTarget(id: AdObjectType?, targetClass: Class<T>, source: Any?, md: Int?, callback: ResultCallback2<T>) = getAsync(id, targetClass, source, md, callback)

    // Every object of a type.
    @Suppress("UNCHECKED_CAST")
    @JvmStatic fun <T> findAllFields(targetClass: Class<T>, source: Any?, md: Int?): List<T> = collect(source, md) { targetClass.isInstance(it) } as List<T>
    /**
     * The root itself is included when it matches, and each object appears at most once, by
     * identity.
     */
    @JvmStatic fun <T> findFields(targetClass: Class<T>, source: Any?, md: Int?): Collection<T> = findAllFields(targetClass, source, md)

    // The first object whose class name contains a given text.
    @JvmStatic fun findObjectByName(source: Any?, name: String, depth: Int?): ReflectionResult<Any>? = byClassName(source, name, depth)
    @JvmStatic fun findReflectResult(source: Any?, containsClass: String, depth: Int?): ReflectionResult<Any>? = byClassName(source, containsClass, depth)
    @JvmStatic fun findMediationAdapter(parent: Any?, name: String, depth: Int?): ReflectionResult<Any>? = byClassName(parent, name, depth)
    @JvmStatic fun searchByClassName(source: Any?, name: String, depth: Int?): ReflectionResult<Any>? = byClassName(source, name, depth)

    /**
     * Calls the no-argument method [name] (or reads the field [name]) of the first object under
     * [target] that has one, and gives the result.
     */
    @JvmStatic
    fun callMethod(name: String?, target: Any?, md: Int?): Any? {
        // A null name gives null without walking.
        name ?: return null
        var result: Any? = null
        // search is run only for its side effect. The predicate stores each read, and the first
        // non-null read ends the search, so result holds exactly that value. When nothing matches,
        // the last read was null, and so is result.
        search(target, md) { candidate -> readMember(candidate, name).also { result = it } != null }
        return result
    }

    private fun readMember(obj: Any, name: String): Any? = try {
        var type: Class<*>? = obj.javaClass
        var value: Any? = null
        while (type != null && value == null) {
            // Each class level is tried before its superclass, and methods come before fields
            // within a level. A method that returns null falls through to a same-named field, then
            // on to the superclass. setAccessible lets private members be read.
            value = type.declaredMethods.firstOrNull { it.name == name && it.parameterTypes.isEmpty() }
                ?.let { it.isAccessible = true; it.invoke(obj) }
                ?: type.declaredFields.firstOrNull { it.name == name }?.let { ReflectionHelper.readField(obj, it) }
            type = type.superclass
        }
        value
    } catch (e: Exception) {
        // A reflection failure on one candidate counts as no match, so callMethod's search moves
        // on to the next object.
        null
    }
}
