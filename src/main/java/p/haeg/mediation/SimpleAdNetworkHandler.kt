/*
 * Passes the ad view through as the ad object, with no listener, and returns the helper given at
 * construction.
 */
package p.haeg.mediation

class SimpleAdNetworkHandler(
    override val adNetworkParams: AdNetworkParams,
    handler: AdResult3?
) : AdapterBase2() {

    override var helper: AdResult3? = handler

    override fun createHelper(): AdResult3? = helper

    override fun createAdObject() = adNetworkParams.adView

    override fun createListener(): Nothing? = null
}
