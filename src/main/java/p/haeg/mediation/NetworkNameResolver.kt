/*
 * Maps an ad network name to an AdSdk. It tries AdSdk.valueFrom first and, only when that gives
 * NONE, consults a short table of alternate names. It also lists two ironSource activity class
 * names.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk

object NetworkNameResolver {

    fun resolveAdSdk(adNetworkName: String): AdSdk {
        val resolvedSdk = AdSdk.valueFrom(adNetworkName)

        return if (resolvedSdk == AdSdk.NONE) {
            resolveFallbackSdk(adNetworkName)
        } else {
            resolvedSdk
        }
    }

    fun resolveFallbackSdk(adNetworkName: String): AdSdk {
        // Matching is exact, and any other name stays NONE.
        return when (adNetworkName) {
            "crosspromotion" -> AdSdk.IRONSOURCE
            "unityads" -> AdSdk.UNITY
            else -> AdSdk.NONE
        }
    }

    fun getActivityNames(): List<String> {
        return arrayListOf(
            "com.ironsource.sdk.controller.ControllerActivity",
            "com.ironsource.sdk.controller.OpenUrlActivity",
        )
    }
}
