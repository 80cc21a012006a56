/*
 * Groups an AdObjectType per object kind, each UNCACHEABLE unless set.
 */
package p.haeg.mediation

data class MediationRefIdParams(
    val webView: AdObjectType = AdObjectType.UNCACHEABLE,
    val androidDialog: AdObjectType = AdObjectType.UNCACHEABLE,
    val exoPlayer: AdObjectType = AdObjectType.UNCACHEABLE,
)
