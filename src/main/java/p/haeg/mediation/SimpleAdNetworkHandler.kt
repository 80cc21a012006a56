package p.haeg.mediation

class SimpleAdNetworkHandler(
    override val adNetworkParams: AdNetworkParams,
    handler: AdResult3?
) : AdapterBase2() {

    private var _handler = handler
    override fun setHelper(helper: AdResult3?) {
        _handler = helper
    }

    override fun getHelper() = _handler

    override fun createHelper(): AdResult3? = getHelper()

    override fun createAdObject() = adNetworkParams.adView

    override fun createListener(): Nothing? = null
}
