package p.haeg.mediation

class ParamsEnricher : DataEnricher {

    private val enricherQueue = Base64DataEnricher()

    override fun enrich(
        params: AdContent,
        dataEnricherCallback: DataEnricherCallback
    ) {
        enricherQueue.enqueue(params, dataEnricherCallback)
    }

}
