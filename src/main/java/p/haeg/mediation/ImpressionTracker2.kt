/*
 * Forwards an impression id to a pending-impression check; the companion holds a shared flag and
 * map.
 */
package p.haeg.mediation

class ImpressionTracker2 : SdkTestLogger() {
    companion object {
        var enabled = false

        private val impressionMap: MutableMap<Any, MutableMap<Any, Any?>> = mutableMapOf()
    }

    fun reportImpression(impressionId: String) {
        AbNormalAdChecker(null).checkPendingImpression(impressionId)
    }

}
