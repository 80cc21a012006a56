/*
 * Sends a batch of abnormal-ad records to the backend in one POST request, with no typed result
 * and no caching.
 */
package com.appharbr.sdk.network.endpoints

import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject
import p.haeg.mediation.AdLoaderBase
import p.haeg.mediation.AdNetworkType
import p.haeg.mediation.NetworkRequest
import p.haeg.mediation.SdkConfigHolder

/** Uploads a batch of abnormal-ad records to the backend's abnormal endpoint. */
class AbnormalAdEndpoint(private val ads: List<AbNormalAd>) : AdLoaderBase<Any>() {

    /**
     * The URL is "https:" followed by the configured apiUrl and abnormalEndpoint, each with a
     * built-in default, so apiUrl has to start with "//"; the body is the Gson JSON of the list
     * wrapped as {"ads": [...]}, and an empty list still sends a request.
     */
    override fun createLoader(): NetworkRequest<Any?> = NetworkRequest(
        AdNetworkType.POST,
        "https:" + SdkConfigHolder.blockListProvider.getString("apiUrl", "//gw.adservice.example/api/") +
                SdkConfigHolder.blockListProvider.getString("abnormalEndpoint", "abnormal"),
        JSONObject().put("ads", JSONArray(Gson().toJson(ads))),
        createResponseListener()
    )

    override fun getResultClass(): Class<Any?>? = null

    override fun isCacheable(): Boolean = false
}
