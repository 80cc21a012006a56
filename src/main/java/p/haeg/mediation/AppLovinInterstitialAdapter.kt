/*
 * Supplies the ad object and listener for AppLovin interstitials: the ad object is the mediated ad
 * view as given, and ApplovinInterstitialFactory picks the listener from what the ad holds.
 */
package p.haeg.mediation

class AppLovinInterstitialAdapter(
    override val adNetworkParams: AdNetworkParams,
) : AdapterBase2() {

    override fun createAdObject(): Any? = adNetworkParams.adView

    override fun createHelper(): AdResult3? = null

    override fun createListener(): AdAdapterListener =
        ApplovinInterstitialFactory().createInterstitial(adNetworkParams)
}
