package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase

abstract class AdPlayerConfigHolder(playerParams: PlayerParams) {

    var playerConfig: RefPlayerConfigBase = RefPlayerConfigBase()

    init {
        try {
            (AdConfigRegistry.getInstance().getAdapter(
                playerParams.adSdk, playerParams.adFormat
            ) as? PlayerConfigs)
                ?.getPlayerConfigFor(
                    playerParams.adDataType,
                    playerParams.playerConfigOwner
                )
                ?.let {
                    playerConfig = it
                }
        } catch (e: Exception) {
            SdkLog.logException(e)
        }
    }
}
