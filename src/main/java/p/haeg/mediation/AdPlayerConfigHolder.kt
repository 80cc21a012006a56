package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase

internal abstract class AdPlayerConfigHolder(playerParams: PlayerParams) {

    var playerConfig: RefPlayerConfigBase = RefPlayerConfigBase()

    init {
        try {
            (AdConfigRegistry.getInstance().getAdapter(
                playerParams.sdk, playerParams.adFormat
            ) as? BaseJsonConfig)
                ?.getPlayerConfigFor(
                    playerParams.adDataType,
                    playerParams.playerConfigOwner
                )
                ?.let {
                    playerConfig = it
                }
        } catch (e: Exception) {
            Logger2.logException(e)
        }
    }
}
