/*
 * Looks up the player configuration for its parameters once, at construction. It keeps a default
 * RefPlayerConfigBase when the adapter is not PlayerConfigs or has nothing for this owner.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase

abstract class AdPlayerConfigHolder(playerParams: PlayerParams) {

    var playerConfig: RefPlayerConfigBase = RefPlayerConfigBase()

    init {
        // Any exception during the lookup is logged, and the default stays in place.
        try {
            (AdConfigManager.getInstance().getAdapter(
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
            Logger2.logException(e)
        }
    }
}
