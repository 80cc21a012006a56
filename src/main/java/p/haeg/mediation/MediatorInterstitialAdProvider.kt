/*
 * Supplies the interstitial ad object and a network listener for a BidMachine ad served through a
 * mediator. MAX, AdMob and GAM load the ad through BidMachineAdLoader. IronSource walks the
 * LevelPlay adapter objects by reflection. Any other mediator reuses adNetworkParams.adObject.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.ironsource.mediationsdk.IronSource
import io.bidmachine.BidMachineAd

class MediatorInterstitialAdProvider(override val adNetworkParams: AdNetworkParams) : AdapterBase2() {

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM -> {
                BidMachineAdLoader.loadBidMachineAd(AdFormat.INTERSTITIAL, adNetworkParams.adView)
            }

            AdSdk.IRONSOURCE -> {
                getBidMachineInterstitialAd()
            }

            else -> {
                adNetworkParams.adObject
            }
        }
    }

    override fun createListener(): AdAdapterListener {
        return AdNetworkHandlerFactory().createNetworkHandler(adNetworkParams)
    }

    override fun createHelper(): Nothing? = null

    fun getBidMachineInterstitialAd(): Any? {
        // Starting from adView, finds an object named BidMachine within depth 4 and reads its
        // mAdUnitAdapters map. It then takes the interstitial entry and searches that adapter and
        // its ancestors for mInterstitialAd.
        adNetworkParams.adView?.let { levelPlayInterstitialAdapter ->
            ReflectionUtils.findObjectByName(levelPlayInterstitialAdapter, "BidMachine", 4)?.let { levelPlayInterstitialAdapter ->
                val mAdUnitAdapters = ReflectionHelper.getFieldValue(levelPlayInterstitialAdapter.`object`, "mAdUnitAdapters", Map::class.java)
                val mapAdUnitAdapters = mAdUnitAdapters ?: return null

                val bidMachineInterstitialAdapter = mapAdUnitAdapters[IronSource.AD_UNIT.INTERSTITIAL] ?: return null

                // A missing map or adapter entry yields null, but a missing mInterstitialAd falls
                // back to adNetworkParams.adObject.
                val bidMachineInterstitialAd = ReflectionHelper.findFieldValueInAncestors<BidMachineAd<*, *, *, *, *, *>>(
                    bidMachineInterstitialAdapter,
                    "mInterstitialAd",
                    0,
                    BidMachineAd::class.java
                ) ?: return adNetworkParams.adObject

                // When an ad unit id exists, globalExtras is replaced by a one-entry map from that
                // id to the found ad, so earlier entries are dropped.
                adNetworkParams.mediatorExtraData.adUnitId?.let {
                    AdapterBase2.globalExtras = mutableMapOf(it to bidMachineInterstitialAd)
                }

                return bidMachineInterstitialAd
            }
        }
        return null
    }
}
