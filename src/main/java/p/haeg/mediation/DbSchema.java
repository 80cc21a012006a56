/*
 * The tables of the SDK's database "ah_db": abnormal ads (one row per displayed ad), their
 * aggregates (one row per creative, unit and format), the LevelPlay missed-ad statistics (one
 * row per format) and the ads sent as samples (one row per creative, network and format). Column
 * names are the ones the mappers and queries use.
 */
package p.haeg.mediation;

import java.util.Arrays;
import java.util.List;

public final class DbSchema {

    public static List<String> getTableNames() {
        return Arrays.asList("abnormal_table", "abnormal_agg_table", "levelplay_table", "sample_table");
    }

    public static List<String> getCreateStatements() {
        return Arrays.asList(
                "CREATE TABLE IF NOT EXISTS abnormal_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, puuid TEXT, iuuid TEXT,"
                        + " cid TEXT, uid TEXT, adt INTEGER, adf INTEGER, adfc INTEGER, ab INTEGER, anv TEXT,"
                        + " clicked INTEGER, closed INTEGER, killed INTEGER, blocked INTEGER, blocked_triggers TEXT,"
                        + " clicks INTEGER, duration INTEGER, dt INTEGER, et INTEGER, rt INTEGER, bt INTEGER, st INTEGER,"
                        + " nads INTEGER, cts INTEGER)",
                "CREATE TABLE IF NOT EXISTS abnormal_agg_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, guuid TEXT, cid TEXT,"
                        + " uid TEXT, adt INTEGER, adf INTEGER, adfc INTEGER, ads INTEGER, prev_seen INTEGER, last_seen INTEGER)",
                "CREATE TABLE IF NOT EXISTS levelplay_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, ad_format INTEGER,"
                        + " total_loaded_ad_counter INTEGER, missed_ad_counter INTEGER, initial_data_collection_time INTEGER,"
                        + " time_of_data_collection INTEGER, missed_ad_instance_name_list TEXT, last_synced_data TEXT)",
                "CREATE TABLE IF NOT EXISTS sample_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, cid TEXT, adnid INTEGER,"
                        + " adf INTEGER, adfp INTEGER, adfc INTEGER, sample_time INTEGER)");
    }
}
