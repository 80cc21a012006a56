/*
 * Records abnormal ad displays in a local database and keeps an aggregate row that counts them per
 * creative, unit, type, format and format class. recordAbnormalAd drives the flow: trackAggregate
 * loads or creates the aggregate and caches it under a generated guuid keyed by impression id,
 * shouldSuppressAd decides whether to go on, the ad row is inserted, and saveAggregate bumps the
 * count. The two maps are an in-memory cache that every later step reads, so trackAggregate must
 * run first for an impression. queryRecentAds and markOldAdsKilled act on rows from sessions other
 * than the current one, and deleteAbnormalAds removes what queryRecentAds returned.
 */
package p.haeg.mediation;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd;
import com.appharbr.sdk.engine.features.abnormalads.AggAbNormalAd;
import com.appharbr.sdk.storage.AHStorage;
import com.appharbr.sdk.storage.db.entities.DataConvertorAbNormal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AbnormalAdStore {

    public static volatile AbnormalAdStore instance;

    /**
     * Created lazily with double-checked locking; the volatile field lets the unlocked first check
     * see a fully built instance.
     */
    public static AbnormalAdStore getInstance() {
        if (instance == null) {
            synchronized (AbnormalAdStore.class) {
                if (instance == null) {
                    instance = new AbnormalAdStore();
                }
            }
        }
        return instance;
    }

    /**
     * Caps queryRecentAds at this many rows, and when the cap is reached exactly, the result is
     * marked as possibly incomplete.
     */
    public final int maxAggEntries = 1000;
    /**
     * Aggregates cached by guuid, filled by trackAggregate and replaced by saveAggregate.
     */
    public final Map<String, AggAbNormalAd> aggregatesByGuuid = new HashMap<>();
    /**
     * Maps an impression id to its aggregate's guuid, so the database lookup runs once per
     * impression id.
     */
    public final Map<String, String> guuidByImpId = new HashMap<>();
    public final DataConvertorAbNormal converter = new DataConvertorAbNormal();
    public final AggAdConverter aggConverter = new AggAdConverter();

    public void recordAbnormalAd(@NonNull AbNormalAd ad) {
        // Ads without a display time (-1), a creative id or an impression id are dropped before
        // any database work.
        if (ad.getDisplay_time() == -1 || TextUtils.isEmpty(ad.getCreative_id()) || TextUtils.isEmpty(ad.getImp_id())) {
            return;
        }
        // Recording goes on only when shouldSuppressAd returns true, that is, when the count is
        // under the minimum or the last sighting has expired.
        if (!trackAggregate(ad)) return;

        // The guid is mapped and cached here, because trackAggregate returns true only for an
        // aggregate found in the cache.
        String guid = guuidByImpId.get(ad.getImp_id());
        ad.setLast_seen(aggregatesByGuuid.get(guid).getLastSeen());
        ad.setNumber_of_seen(aggregatesByGuuid.get(guid).getNumberOfAds());

        // The ad carries the aggregate's last sighting and count as they were before this ad was
        // added.
        DbQuery query = new DbQuery("abnormal_table", new String[]{"dt"}, new String[]{String.valueOf(ad.getDisplay_time())}, converter.toContentValues(ad));
        DbWriteResult result = AHStorage.getInstance().insert(query);
        // saveAggregate updates the aggregate only if this insert reports INSERTED.
        saveAggregate(ad, result);
    }

    public final boolean trackAggregate(@NonNull AbNormalAd ad) {
        String impId = ad.getImp_id();
        // Only the first sighting of an impression id reaches the database; later calls reuse the
        // cached guuid.
        if (!guuidByImpId.containsKey(impId)) {
            DbQuery query = new DbQuery("abnormal_agg_table",
                    new String[]{"cid", "uid", "adt", "adf", "adfc"},
                    new String[]{ad.getCreative_id(), ad.getUnit_id(), String.valueOf(ad.getAd_type()), String.valueOf(ad.getAd_format()), String.valueOf(ad.getAd_format_class())},
                    DbQuery.QueryOperator.EQUAL, DbQuery.SortOrder.ASCENDING, "_id", 1);

            // Looks for the oldest aggregate row (lowest _id) that matches the five key columns.
            AggAbNormalAd agg = AHStorage.getInstance().queryFirst(query, aggConverter);
            if (agg == null) {
                agg = new AggAbNormalAd();
                agg.setGUuid(UUID.randomUUID().toString());
                agg.setCid(ad.getCreative_id());
                agg.setUid(ad.getUnit_id());
                agg.setAdt(ad.getAd_type());
                agg.setAdfc(ad.getAd_format_class());
                agg.setAdf(ad.getAd_format());
                // A new aggregate starts at -1, so the first saveAggregate brings it to 0; its
                // display time becomes previousSeen.
                agg.setNumberOfAds(-1);
                agg.setPreviousSeen(ad.getDisplay_time());

                // The lookup query is reused for the insert, with the aggregate's values attached.
                query.setValues(aggConverter.toContentValues(agg));
                AHStorage.getInstance().insert(query);
            }

            aggregatesByGuuid.put(agg.getGUuid(), agg);
            guuidByImpId.put(impId, agg.getGUuid());
        }

        return shouldSuppressAd(guuidByImpId.get(impId));
    }

    @NonNull
    public Pair<Boolean, List<AbNormalAd>> queryRecentAds() {
        // Rows whose puuid equals the current session uuid are excluded, so only ads from earlier
        // sessions come back.
        String sessionUuid = SdkSession.INSTANCE.getSessionUuid().toString();

        // Joins each ad with its aggregate on creative, unit, format and format class to add the
        // aggregate count and last sighting, and returns the oldest display time first.
        String sql = "SELECT" +

                " ad._id," +
                " ad.puuid," +
                " ad.iuuid," +
                " ad.cid," +
                " ad.uid," +

                " " + " ad.adt," +
                " ad.adf," +
                " ad.adfc," +
                " ad.ab," +
                " ad.anv," +

                " " + " ad.clicked," +
                " ad.closed," +
                " ad.killed," +
                " ad.blocked," +
                " ad.blocked_triggers," +

                " " + " ad.clicks," +
                " ad.duration," +
                " ad.dt," +
                " ad.et," +
                " ad.rt," +

                " " + " ad.bt," +
                " ad.st," +
                " ad.nads," +
                " ad.cts," +

                " " + "agg.ads," +
                " agg.last_seen" +

                " " + "FROM" +
                " " + "abnormal_table" + " ad" +
                " " + "INNER JOIN" +
                " " + "abnormal_agg_table" + " agg ON" +
                " " + "ad.cid = agg.cid" +
                " " + "AND ad.adf = agg.adf" +
                " " + "AND ad.adfc = agg.adfc" +
                " " + "AND ad.uid = agg.uid" +
                " " + "WHERE ad.puuid !=?" +
                " " + "ORDER BY ad.dt ASC" +
                " " + "LIMIT " + maxAggEntries;

        DbQuery query = new DbQuery(new StringBuilder(sql), new String[]{sessionUuid});
        List<AbNormalAd> ads = AHStorage.getInstance().queryList(query, converter);
        // The flag is true when the limit was hit: 1000 rows against a cap of 1000 means more may
        // remain, while 999 means all were read.
        return new Pair<>(ads.size() == maxAggEntries, ads);
    }

    public void deleteAbnormalAds(@Nullable List<AbNormalAd> ads) {
        if (ads == null || ads.isEmpty()) return;
        // Takes the display times of the first and last entries, which are the earliest and latest
        // when the list is in the ascending dt order that queryRecentAds returns.
        long dtMin = ads.get(0).getDisplay_time();
        long dtMax = ads.get(ads.size() - 1).getDisplay_time();
        DbQuery query = new DbQuery("abnormal_table",
                new String[]{"dt", "dt"},
                new String[]{Long.toString(dtMin), Long.toString(dtMax)});
        AHStorage.getInstance().delete(query);
    }

    /**
     * Zeros the count in the row and in the cache; the guuid must already be cached, as it is when
     * shouldSuppressAd calls this.
     */
    public final void resetAggregateCount(String guuid) {
        ContentValues values = new ContentValues();
        values.put("ads", 0);

        DbQuery q = new DbQuery("abnormal_agg_table",
                new String[]{"guuid"},
                new String[]{guuid}, values);

        AHStorage.getInstance().update(q);
        aggregatesByGuuid.get(guuid).setNumberOfAds(0);
    }

    public void markOldAdsKilled(long timeMillis) {
        // Targets rows from other sessions with et and rt at -1 and blocked at 0, and sets rt to
        // the given time and killed to true; the query also carries descending dt order with a
        // count of 1.
        String selection = "et" + " =? AND " + "blocked" + " =? AND " + "rt" + " =? AND " + "puuid" + " !=?";

        ContentValues values = new ContentValues();
        values.put("rt", timeMillis);
        values.put("killed", true);

        DbQuery query = new DbQuery("abnormal_table", new StringBuilder(selection), new String[]{"-1", "0", "-1", SdkSession.INSTANCE.getSessionUuid().toString()}, values,
                DbQuery.SortOrder.DESCENDING, "dt", 1);
        AHStorage.getInstance().update(query);
    }

    public final boolean shouldSuppressAd(String guuid) {
        AggAbNormalAd agg = aggregatesByGuuid.get(guuid);
        // With no cached aggregate the result is false, which stops recordAbnormalAd.
        if (agg == null) return false;

        // Below the configured minimum count the ad is recorded; a new aggregate's -1 falls under
        // any minimum of zero or more.
        if (agg.getNumberOfAds() < SdkConfigHolder.INSTANCE.getBlockListConfig().getMinAnaCount()) return true;

        // reset count if the ad was last seen 'x' minutes ago.

        long ts = System.currentTimeMillis();
        long diff = ts - agg.getLastSeen();
        // Example: with a 30-minute expiry and a last sighting 45 minutes ago, the count resets to
        // 0 and recording goes on; at 10 minutes ago with the count at or above the minimum, the
        // result is false.
        if (diff > AdConfigManager.getInstance().getStatsExpiryMillis()) {
            resetAggregateCount(guuid);
            return true;
        }
        return false;
    }

    public final void saveAggregate(@NonNull AbNormalAd ad, DbWriteResult result) {
        // Any other write result leaves both the row and the cache untouched.
        if (result != DbWriteResult.INSERTED) return;

        String guuid = guuidByImpId.get(ad.getImp_id());
        int n = aggregatesByGuuid.get(guuid).getNumberOfAds();
        AggAbNormalAd agg = new AggAbNormalAd();
        agg.setGUuid(guuid);
        agg.setCid(ad.getCreative_id());
        agg.setUid(ad.getUnit_id());
        agg.setAdt(ad.getAd_type());
        agg.setAdfc(ad.getAd_format_class());
        agg.setAdf(ad.getAd_format());
        // Example: a new aggregate at -1 becomes 0 and gets no lastSeen; the next insert makes it
        // 1 and sets lastSeen to the earlier ad's display time, while previousSeen takes this
        // ad's.
        agg.setNumberOfAds(n + 1);
        if (agg.getNumberOfAds() > 0)
            agg.setLastSeen(aggregatesByGuuid.get(guuid).getPreviousSeen());
        agg.setPreviousSeen(ad.getDisplay_time());

        // The row is matched on the five key columns rather than on the guuid.
        DbQuery query = new DbQuery("abnormal_agg_table",
                new String[]{"cid", "uid", "adt", "adf", "adfc"},
                new String[]{ad.getCreative_id(), ad.getUnit_id(), String.valueOf(ad.getAd_type()), String.valueOf(ad.getAd_format()), String.valueOf(ad.getAd_format_class())},
                aggConverter.toContentValues(agg));

        AHStorage.getInstance().update(query);
        // The cache entry is replaced by this freshly built object.
        aggregatesByGuuid.put(guuid, agg);
    }
}
