/*
 * Sends an endpoint request on the blocking path after routing its results through a wrapping
 * callback.
 */
package p.haeg.mediation

@Throws(Exception::class)
fun <T> executeEndPoint(endPoint: AdLoaderBase<T>, r: Callback<T?>? = null) {
    // Captured before setCallback replaces it, so the wrapper forwards to the earlier callback.
    val r = r ?: endPoint.getCallback()
    endPoint.setCallback(Callback { result, details, data -> notifyResult(r, result, details, data) })
    AdRequestManager.getInstance().sendRequestBlocking(endPoint)
}

private fun <T> notifyResult(r: Callback<T?>?, result: ConfigResult, details: String?, data: T?) {
    r?.onResult(result, details, data)
}
