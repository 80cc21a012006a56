/*
 * Passes each enrichment request and its callback straight to the one Base64DataEnricher this
 * instance holds.
 */
package p.haeg.mediation

class ParamsEnricher : AdConfig4 {

    private val enricherQueue = Base64DataEnricher()

    override fun onResult(
        params: AdContent,
        dataEnricherCallback: DataEnricherCallback
    ) {
        enricherQueue.onResult(params, dataEnricherCallback)
    }

}
