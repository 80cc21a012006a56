/*
 * Wraps an opt-in video ad controller so callers can load an ad, check whether it is loaded, show
 * it and receive its events. A shared callback holder keeps the click callback, so it reaches the
 * listener whichever setter is called first.
 */
package io.presage.interstitial.optinvideo

import android.content.Context
import com.ogury.ed.OguryAdClickCallback
import com.ogury.ed.internal.AdFormat
import com.ogury.ed.internal.CallbackHolder
import com.ogury.ed.internal.OptinVideoAdController
import com.ogury.ed.internal.OptinVideoListener
import io.presage.common.AdConfig
import io.presage.interstitial.ui.InterstitialUi

@Deprecated(
    message = "This class is deprecated"
)
class PresageOptinVideo(@JvmField val adController: OptinVideoAdController) {

    @JvmField
    val callbackHolder: CallbackHolder = CallbackHolder()

    constructor(context: Context, adConfig: AdConfig) : this(OptinVideoAdController(context, adConfig, AdFormat.OPTIN_VIDEO))

    fun load() {
        adController.load()
    }

    /**
     * Returns false while the controller has no ad state.
     */
    fun isLoaded(): Boolean = adController.adState?.loaded ?: false

    fun setUserId(userId: String) {
        // Intentionally a no-op
    }

    fun setOnAdClickedCallback(clickCallback: OguryAdClickCallback?) {
        // This updates a listener that is already attached, and the holder covers listeners
        // created later.
        callbackHolder.listener?.clickCallback = clickCallback
        callbackHolder.clickCallback = clickCallback
    }

    fun setOptinVideoCallback(optinVideoCallback: PresageOptinVideoCallback?) {
        // A null callback attaches a null listener and leaves the holder's previous listener in
        // place.
        val listener = optinVideoCallback?.let { OptinVideoListener(optinVideoCallback).apply { clickCallback = callbackHolder.clickCallback }.also { callbackHolder.listener = it } }
        adController.attachListener(listener)

        adController.callbackAdapter = OptinVideoCallbackAdapter(optinVideoCallback)
    }

    /**
     * Does not check isLoaded first; showing is left to the controller.
     */
    fun show() {
        InterstitialUi.let {
            adController.show()
        }
    }
}
