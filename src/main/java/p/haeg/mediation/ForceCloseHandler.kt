package p.haeg.mediation

import android.app.Dialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.prebid.mobile.rendering.interstitial.AdBaseDialog

/**
 * [ForceCloseHandler] is responsible for forcefully closing a dialog associated with an ad.
 *
 * @param adNetworkParams The network parameters related to the mediation adapter.
 *
 */
class ForceCloseHandler(private val adNetworkParams: AdNetworkParams) {

    /**
     * Registers for the event that is sent after an ad was force closed.
     */
    init {
        adNetworkParams.eventBus.subscribe(AdEvent.AFTER_AD_FORCE_CLOSED, ::afterAdForceClosed)
    }

    /**
     * Closes the ad dialog by invoking the private handleCloseClick method via reflection.
     *
     * @param dialog The Dialog to be closed.
     */
    private fun afterAdForceClosed(dialog: Dialog?) {
        if (dialog == null) return
        try {
            val closeMethod = AdBaseDialog::class.java.getDeclaredMethod("handleCloseClick")
            closeMethod.isAccessible = true
            adNetworkParams.scope.launch(Dispatchers.Main) {
                closeMethod.invoke(dialog)
            }
        } catch (e: Exception) {
            // Ignored when the method doesn't exist or reflection fails
        }
    }

    /**
     * Clears and unregisters the event listener.
     */
    fun unregisterListener() {
        adNetworkParams.eventBus.unsubscribe(AdEvent.AFTER_AD_FORCE_CLOSED, ::afterAdForceClosed)
    }

}
