/*
 * Saves and reads LevelPlay missed-ad records in levelplay_table, keyed by the ad_format column.
 * storeMissedAd converts the record to content values with the shared converter and writes it
 * through AHStorage. loadMissedAd uses the same converter to read a row back for a given format.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.storage.AHStorage
import com.appharbr.sdk.storage.db.entities.DataConvertorLevelPlayMissedAd

internal object LevelPlayMissedAdStorage {

    private val levelPlayMissedAd = DataConvertorLevelPlayMissedAd()

    fun storeMissedAd(levelPlayMissedAdData: LevelPlayMissedAdData) {
        val dataQuery = DbQuery(
            "levelplay_table",
            arrayOf("ad_format"),
            arrayOf(levelPlayMissedAdData.adFormat.toString()),
            levelPlayMissedAd.toContentValues(levelPlayMissedAdData),
        )
        AHStorage.b().a(dataQuery)
    }

    fun loadMissedAd(adFormat: AdFormat): LevelPlayMissedAdData? {
        return try {
            // The query matches ad_format by equality with a limit of 1, so at most one record
            // comes back even if several rows share a format.
            val dataQuery = DbQuery(
                "levelplay_table",
                arrayOf("ad_format"),
                arrayOf(adFormat.id.toString()),
                DbQuery.QueryOperator.EQUAL,
                null,
                null,
                1,
            )
            // A failing cast also lands in the catch, so a missing row and a failed read both
            // produce null.
            AHStorage.b().b(dataQuery, levelPlayMissedAd) as LevelPlayMissedAdData?
        } catch (e: Exception) {
            // A failed lookup is treated as no stored data
            null
        }
    }
}
