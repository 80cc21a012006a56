/*
 * Lazily builds and caches the ad object, listener and helper that subclasses supply through the
 * create methods. The ad object is held only weakly in adRef. Reading adObject runs
 * getAdReference, which calls createAdObject once and writes any non-null result back into
 * adNetworkParams. The listener and helper getters read adObject before creating, so the ad object
 * always exists first.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference

abstract class AdapterBase2 {
    private var adRef: WeakReference<Any>? = null
    private var adListener: AdAdapterListener? = null
    open var helper: AdResult3? = null
        get() {
            if (field == null) {
                adObject
                field = createHelper()
            }
            return field
        }

    abstract fun createListener(): AdAdapterListener?
    abstract fun createHelper(): AdResult3?
    abstract fun createAdObject(): Any?
    abstract val adNetworkParams: AdNetworkParams

    open fun getNetworkTag(): String? = null


    fun getAdListener(): AdAdapterListener? = adListener ?: run {
        adObject
        createListener().apply { adListener = this }
    }

    open fun isLoaded(): Boolean = false

    /**
     * Nulling adRef, the listener and the helper makes the next getter call rebuild each of them.
     */
    open fun release() {
        adRef?.clear()
        adRef = null
        adListener?.onAdDisplayed()
        adListener = null
        helper = null
    }

    // Falls back to a placeholder once the referenced ad has been collected.
    val adObject: Any
        get() = getAdReference()?.get() ?: Any()

    /**
     * createAdObject runs only while adRef is null. A null result keeps the current adView, which
     * is then the object referenced.
     */
    fun getAdReference(): WeakReference<Any>? {
        if (adRef == null) {
            createAdObject()?.let { adNetworkParams.setAdView(it) }
            adRef = WeakReference(adNetworkParams.adView)
        }
        return adRef
    }

    companion object {
        var globalExtras: Map<String, Any>? = null
    }
}
