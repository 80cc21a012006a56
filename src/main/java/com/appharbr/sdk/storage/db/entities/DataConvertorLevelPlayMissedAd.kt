/*
 * Converts the per-format LevelPlay missed-ad row into LevelPlayMissedAdData and back, with every
 * column required when reading.
 */
package com.appharbr.sdk.storage.db.entities

import android.content.ContentValues
import android.database.Cursor
import org.json.JSONArray
import p.haeg.mediation.CursorMapper
import p.haeg.mediation.LevelPlayMissedAdData

/**
 * Maps `levelplay_table` rows (one per ad format) to LevelPlayMissedAdData and back. The missed
 * instance names are stored as a JSON array.
 */
class DataConvertorLevelPlayMissedAd : CursorMapper<LevelPlayMissedAdData>() {

    override fun fromCursor(cursor: Cursor?): LevelPlayMissedAdData? {
        if (cursor == null || cursor.count < 1) return null
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so a query
        // has to select all seven columns.
        fun col(name: String) = cursor.getColumnIndexOrThrow(name)
        // A NULL name list reads as "[]", which gives an empty list; text that is not a JSON array
        // throws JSONException.
        val names = JSONArray(cursor.getString(col("missed_ad_instance_name_list")) ?: "[]")
        return LevelPlayMissedAdData(
            adFormat = cursor.getInt(col("ad_format")),
            totalLoadedAdCounter = cursor.getInt(col("total_loaded_ad_counter")),
            missedAdCounter = cursor.getInt(col("missed_ad_counter")),
            initialDataCollectionTime = cursor.getLong(col("initial_data_collection_time")),
            timeOfDataCollection = cursor.getLong(col("time_of_data_collection")),
            missedAdInstanceNameList = MutableList(names.length()) { names.getString(it) },
            lastSyncedData = cursor.getString(col("last_synced_data")) ?: "",
        )
    }

    fun toContentValues(data: LevelPlayMissedAdData): ContentValues = ContentValues().apply {
        put("ad_format", data.adFormat)
        put("total_loaded_ad_counter", data.totalLoadedAdCounter)
        put("missed_ad_counter", data.missedAdCounter)
        put("initial_data_collection_time", data.initialDataCollectionTime)
        put("time_of_data_collection", data.timeOfDataCollection)
        // ["a", "b"] is stored as the text ["a","b"] and read back one element per index.
        put("missed_ad_instance_name_list", JSONArray(data.missedAdInstanceNameList).toString())
        put("last_synced_data", data.lastSyncedData)
    }
}
