package p.haeg.mediation

internal class ImpressionTracker2 : BaseAdWrapper() {
    companion object {
        var enabled = false

        private val impressionMap: MutableMap<Any, MutableMap<Any, Any?>> = mutableMapOf()
    }

    fun reportImpression(impressionId: String) {
        AbNormalAdChecker(null).checkPendingImpression(impressionId)
    }

}
