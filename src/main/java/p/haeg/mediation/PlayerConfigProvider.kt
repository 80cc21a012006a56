/*
 * Wraps the Prebid config registered for this ad's mediator SDK and format, loading it at
 * construction and again on release. When no config is held, it falls back to a default
 * AdConfigBody and RefPlayerConfigBase.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase

class PlayerConfigProvider(private val adNetworkParams: AdNetworkParams): AdConfigHolder3 {

    private var prebidConfig: AdConfigHolder3? = null

    init {
        loadPrebidConfig()
    }

    fun release() {
        loadPrebidConfig()
    }

    fun loadPrebidConfig() {
        // This is a hard cast: the registered adapter must implement AdConfigHolder3, or loading
        // throws.
        prebidConfig =
            AdConfigManager.getInstance().getAdapter(
                adNetworkParams.getMediatorExtraData().getMediatorSdk(),
                adNetworkParams.getMediatorExtraData().getAdFormat()
            ) as AdConfigHolder3
    }

    override fun getPrebidConfig(): AdConfigBody {
        return prebidConfig?.getPrebidConfig() ?: AdConfigBody()
    }

    override fun getPlayerConfig(
        adDataType: AdMarkupType2,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase {
        return prebidConfig?.getPlayerConfig(adDataType, playerConfigOwner)
            ?: RefPlayerConfigBase()
    }
}
