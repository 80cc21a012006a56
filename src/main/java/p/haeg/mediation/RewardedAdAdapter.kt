/*
 * Adapts AdAdapter to the rewarded format. Creating a task depends on a per-network rewarded
 * timeout taken from remote config. Display events from an activity or dialog go to the remotely
 * configured rewarded display listener on the main dispatcher, together with the ad network and
 * placement id.
 */
package p.haeg.mediation

import android.app.Activity
import android.app.Dialog
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.max

class RewardedAdAdapter(
    eventBus: EventBus?,
    coroutineScope: CoroutineScope,
    mediation: AdSdk,
    adNetwork: AdSdk,
    classNameList: List<String>,
    private val placementId: String?
) : AdAdapter(
    eventBus = eventBus,
    coroutineScope = coroutineScope,
    mediation = mediation,
    adNetwork = adNetwork,
    adFormat = AdFormat.REWARDED,
    classNameList = classNameList,
) {

    /**
     * The return null inside also leaves create itself. So a missing, zero or negative configured
     * timeout discards the task that super created, and create returns null.
     */
    override fun create(onDoneCallback : () -> Unit): OneShotTask? {
        return super.create(onDoneCallback)?.also {
            val configuredTimeout = RemoteConfig.getSafeInstance().sharedState.rewardedTimeouts?.get(adNetwork)?.toLong() ?: 0L
            if (configuredTimeout > 0) {
                // The timeout is never below the FCR maximum, e.g. configured 5000 with an FCR
                // maximum of 8000 gives 8000.
                publisherTimeout = max(configuredTimeout, timeProvider.getFcrMaxTime())
                if (RemoteConfig.getSafeInstance().rewardedDisplayListener != null || publisherTimeout > 0) {
                    return@also
                }
            }
            return null
        }
    }

    /**
     * The base handling runs first; a null activity skips the listener, and a null placement id is
     * passed as an empty string.
     */
    override fun onAdDisplayActivity(activity: Activity?) {
        super.onAdDisplayActivity(activity)
        activity?.let {
            coroutineScope.launch(Dispatchers.Main) {
                RemoteConfig.getSafeInstance().rewardedDisplayListener?.onRewardedAdDisplayedByActivity(
                    it,
                    this@RewardedAdAdapter.adNetwork,
                    placementId.orEmpty()
                )
            }
        }
    }

    /**
     * Mirrors the activity path for dialogs: base handling first, no notification for a null
     * dialog, and an empty string for a null placement id.
     */
    override fun onAdDisplayDialog(dialog: Dialog?) {
        super.onAdDisplayDialog(dialog)
        dialog?.let {
            coroutineScope.launch(Dispatchers.Main) {
                RemoteConfig.getSafeInstance().rewardedDisplayListener?.onRewardedAdDisplayedByDialog(
                    it,
                    this@RewardedAdAdapter.adNetwork,
                    placementId.orEmpty()
                )
            }
        }
    }

}
