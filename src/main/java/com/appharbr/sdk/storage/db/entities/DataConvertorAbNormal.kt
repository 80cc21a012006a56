/*
 * Converts abnormal-ad rows into AbNormalAd objects and back. fromCursor reads only the cursor's
 * current row, and toContentValues writes the stored columns for an insert or update. The
 * aggregate columns ads and last_seen are only read and are never written.
 */
package com.appharbr.sdk.storage.db.entities

import android.content.ContentValues
import android.database.Cursor
import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd
import p.haeg.mediation.CursorMapper

/**
 * Maps `abnormal_table` rows to AbNormalAd and back. Rows are read by column name, so both a plain
 * SELECT and the query joined with `abnormal_agg_table` (which adds `ads` and `last_seen`) work; a
 * column the row lacks keeps the field's default. Block triggers are stored comma-separated.
 */
class DataConvertorAbNormal : CursorMapper<AbNormalAd>() {

    override fun fromCursor(cursor: Cursor?): AbNormalAd? {
        // A null or empty cursor gives null; the caller must already have moved the cursor onto a
        // row.
        if (cursor == null || cursor.count < 1) return null
        // getColumnIndex returns -1 for a missing column, and a missing column and a SQL NULL both
        // give null here, so either one falls back to the default.
        fun col(name: String) = cursor.getColumnIndex(name).takeIf { it >= 0 && !cursor.isNull(it) }
        fun str(name: String) = col(name)?.let { cursor.getString(it) } ?: ""
        fun int(name: String, def: Int = -1) = col(name)?.let { cursor.getInt(it) } ?: def
        fun long(name: String, def: Long = -1) = col(name)?.let { cursor.getLong(it) } ?: def
        // The defaults are "" for strings, -1 for ids and times, and 0 for flags and counts. A
        // flag is true only when it holds exactly 1. The triggers "3, 7,x" parse as [3, 7], and ""
        // parses as [] because its single piece is not a number.
        return AbNormalAd(
            imp_id = str("iuuid"),
            pimp_id = str("puuid"),
            creative_id = str("cid"),
            unit_id = str("uid"),
            ad_type = int("adt"),
            ad_format = int("adf"),
            ad_format_class = int("adfc"),
            ad_network = int("ab"),
            ad_network_ver = str("anv"),
            clicked = int("clicked", 0) == 1,
            closed = int("closed", 0) == 1,
            killed = int("killed", 0) == 1,
            blocked = int("blocked", 0) == 1,
            blocked_triggers = str("blocked_triggers").split(',').mapNotNull { it.trim().toIntOrNull() },
            clicks = int("clicks", 0),
            duration = long("duration", 0),
            display_time = long("dt"),
            end_time = long("et"),
            release_time = long("rt"),
            block_time = long("bt"),
            start_time = long("st"),
            number_of_ads = int("nads", 0),
            created_time = long("cts", 0),
            number_of_seen = int("ads", 0),
            last_seen = long("last_seen", 0),
        )
    }

    fun toContentValues(ad: AbNormalAd): ContentValues = ContentValues().apply {
        put("iuuid", ad.imp_id)
        put("puuid", ad.pimp_id)
        put("cid", ad.creative_id)
        put("uid", ad.unit_id)
        put("adt", ad.ad_type)
        put("adf", ad.ad_format)
        put("adfc", ad.ad_format_class)
        put("ab", ad.ad_network)
        put("anv", ad.ad_network_ver)
        // Booleans are bound as 1 or 0 in SQLite, which matches the == 1 test in fromCursor.
        put("clicked", ad.clicked)
        put("closed", ad.closed)
        put("killed", ad.killed)
        put("blocked", ad.blocked)
        // [3, 7] is stored as "3,7" and an empty list as "", and both read back as the same list.
        put("blocked_triggers", ad.blocked_triggers.joinToString(","))
        put("clicks", ad.clicks)
        put("duration", ad.duration)
        put("dt", ad.display_time)
        put("et", ad.end_time)
        put("rt", ad.release_time)
        put("bt", ad.block_time)
        put("st", ad.start_time)
        put("nads", ad.number_of_ads)
        put("cts", ad.created_time)
    }
}
