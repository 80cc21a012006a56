/*
 * Pairs an ad event with a callback, which clearCallback sets to null.
 */
package p.haeg.mediation

data class EventSubscription<T>(
    val event: AdEvent,
    var callback: ((T) -> Unit)?,
) {
    fun clearCallback() {
        callback = null
    }
}
