/*
 * Wraps the Prebid config registered for this ad's mediator SDK and format, loading it at
 * construction and again on reload. When no config is held, it falls back to a default
 * RemoteConfig and RefPlayerConfigBase.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase

class PlayerConfigProvider(private val adNetworkParams: AdNetworkParams): PrebidBaseConfig {

    private var prebidConfig: PrebidBaseConfig? = null

    init {
        loadPrebidConfig()
    }

    fun reload() {
        loadPrebidConfig()
    }

    fun loadPrebidConfig() {
        // This is a hard cast: the registered adapter must implement PrebidBaseConfig, or loading
        // throws.
        prebidConfig =
            AdConfigManager.getInstance().getAdapter(
                adNetworkParams.getMediatorExtraData().getMediatorSdk(),
                adNetworkParams.getMediatorExtraData().getAdFormat()
            ) as PrebidBaseConfig
    }

    override fun getPlayerSettings(): RemoteConfig {
        return prebidConfig?.getPlayerSettings() ?: RemoteConfig()
    }

    override fun getPlayerConfig(
        adDataType: AdMarkupType2,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase {
        return prebidConfig?.getPlayerConfig(adDataType, playerConfigOwner)
            ?: RefPlayerConfigBase()
    }
}
