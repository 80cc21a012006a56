/*
 * Bundles everything a WebView script-injection job needs and holds no logic of its own: where its
 * coroutines run, how to locate the ad object by reflection, how many attempts to allow, and an
 * optional callback that takes the found WebView or null.
 */
package p.haeg.mediation

import android.webkit.WebView
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import java.lang.ref.WeakReference

class WebViewJsInjector(
        val scope: CoroutineScope,
        val extractorDispatcher: CoroutineDispatcher = Dispatchers.Default,
        val callbackDispatcher : CoroutineDispatcher = Dispatchers.Default,
        val reflectionId: AdObjectType,
        val adViewRef: WeakReference<Any>,
        val maxAttempts: Int,
        val jsWrapperFlow: WebViewAdController2,
        val adNetworkClass: Class<*>,
        val functionName: String,
        val callback: ((WebView?) -> Unit)? = null
) {
    /**
     * Wraps a plain adView in a WeakReference and fixes both dispatchers to Default, so callers of
     * this constructor cannot choose them. The callback still defaults to null.
     */
    constructor (
            scope: CoroutineScope,
            reflectionId: AdObjectType,
            adView: Any,
            maxAttempts: Int,
            jsWrapperFlow: WebViewAdController2,
            adNetworkClass: Class<*>,
            functionName: String,
            callback: ((WebView?) -> Unit)? = null
    ) : this (
            scope,
            Dispatchers.Default,
            Dispatchers.Default,
            reflectionId,
            WeakReference(adView),
            maxAttempts,
            jsWrapperFlow,
            adNetworkClass,
            functionName,
            callback
    )
}
