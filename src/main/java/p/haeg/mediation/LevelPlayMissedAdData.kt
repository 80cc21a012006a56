/*
 * Mutable record of loaded and missed ad counts, collection times and missed instance names for
 * one ad format, defaulting to interstitial.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat

data class LevelPlayMissedAdData(
    var adFormat: Int = AdFormat.INTERSTITIAL.id,
    var totalLoadedAdCounter: Int = 0,
    var missedAdCounter: Int = 0,
    var initialDataCollectionTime: Long = 0L,
    var timeOfDataCollection: Long = 0L,
    var missedAdInstanceNameList: MutableList<String> = mutableListOf(),
    var lastSyncedData: String = "",
)
