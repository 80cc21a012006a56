package p.haeg.mediation

class SimpleAdNetworkHandler(
    override val adNetworkParams: AdNetworkParams,
    handler: AdHandlerHelper?
) : AdNetworkHandler() {

    private var _handler = handler
    override fun setHelper(helper: AdHandlerHelper?) {
        _handler = helper
    }

    override fun getHelper() = _handler

    override fun createHelper(): AdHandlerHelper? = getHelper()

    override fun createAdObject() = adNetworkParams.adView

    override fun createListener(): Nothing? = null
}
