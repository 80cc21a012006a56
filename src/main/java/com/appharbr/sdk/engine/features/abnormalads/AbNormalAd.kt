package com.appharbr.sdk.engine.features.abnormalads

/**
 * One displayed ad that behaved abnormally (force-closed, blocked, killed...), as stored in
 * `abnormal_table` (column names in the comments) and uploaded in batches.
 */
data class AbNormalAd(
    var imp_id: String = "", // iuuid
    var pimp_id: String = "", // puuid: the session it was seen in
    var creative_id: String = "", // cid
    var unit_id: String = "", // uid
    var ad_type: Int = -1, // adt
    var ad_format: Int = -1, // adf
    var ad_format_class: Int = -1, // adfc
    var ad_network: Int = -1, // ab: AdSdk id
    var ad_network_ver: String = "", // anv
    var clicked: Boolean = false,
    var closed: Boolean = false,
    var killed: Boolean = false,
    var blocked: Boolean = false,
    var blocked_triggers: List<Int> = emptyList(), // AdBlockReason ids
    var clicks: Int = 0,
    var duration: Long = 0,
    var display_time: Long = -1, // dt
    var end_time: Long = -1, // et
    var release_time: Long = -1, // rt
    var block_time: Long = -1, // bt
    var start_time: Long = -1, // st
    var number_of_ads: Int = 0, // nads
    var created_time: Long = 0, // cts
    var number_of_seen: Int = 0, // agg.ads
    var last_seen: Long = 0 // agg.last_seen
)
