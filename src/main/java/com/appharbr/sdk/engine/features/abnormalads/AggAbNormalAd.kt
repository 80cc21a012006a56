package com.appharbr.sdk.engine.features.abnormalads

/**
 * One row of `abnormal_agg_table`: how many times the same creative, unit and format was seen,
 * with the previous and last time, so that repeated abnormal ads are reported once.
 */
class AggAbNormalAd {
    var gUuid: String? = null // guuid
    var cid: String? = null
    var uid: String? = null
    var adt: Int = -1
    var adf: Int = -1
    var adfc: Int = -1
    var numberOfAds: Int = 0 // ads
    var previousSeen: Long = 0 // prev_seen
    var lastSeen: Long = 0 // last_seen
}
