package com.appharbr.sdk.configuration

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Time limits (in seconds) for showing ads of one format: each limit applies to the networks listed
 * with it, or to every network when its list is empty.
 */
class TimeLimitConfig(val adFormat: AdFormat) {
    private val limits = linkedMapOf<Int, MutableList<AdSdk>>()

    val timeLimitInSeconds: Map<Int, List<AdSdk>>
        get() = limits

    fun appendConfig(timeLimit: Int, adNetworks: List<AdSdk>) {
        limits.getOrPut(timeLimit) { mutableListOf() }.addAll(adNetworks)
    }
}
