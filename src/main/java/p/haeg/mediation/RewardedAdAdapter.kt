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

    override fun create(onDoneCallback : () -> Unit): OneShotTask? {
        return super.create(onDoneCallback)?.also {
            val configuredTimeout = RemoteConfig.getSafeInstance().sharedState.timeouts?.get(adSdk)?.toLong() ?: 0L
            if (configuredTimeout > 0) {
                timeoutMs = max(configuredTimeout, this.adConfig.getMinTimeoutMs())
                if (RemoteConfig.getSafeInstance().rewardedDisplayListener != null || timeoutMs > 0) {
                    return@also
                }
            }
            return null
        }
    }

    override fun onActivityShown(activity: Activity?) {
        super.onActivityShown(activity)
        activity?.let {
            scope.launch(Dispatchers.Main) {
                RemoteConfig.getSafeInstance().rewardedDisplayListener?.onRewardedAdDisplayedByActivity(
                    it,
                    this@RewardedAdAdapter.adSdk,
                    placementId.orEmpty()
                )
            }
        }
    }

    override fun onDialogShown(dialog: Dialog?) {
        super.onDialogShown(dialog)
        dialog?.let {
            scope.launch(Dispatchers.Main) {
                RemoteConfig.getSafeInstance().rewardedDisplayListener?.onRewardedAdDisplayedByDialog(
                    it,
                    this@RewardedAdAdapter.adSdk,
                    placementId.orEmpty()
                )
            }
        }
    }

}
