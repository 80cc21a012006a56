/*
 * Maps aggregated abnormal-ad records between database rows and AggAbNormalAd objects. Rows are
 * read from a cursor by column position, and ContentValues are written by column name.
 */
package p.haeg.mediation;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.features.abnormalads.AggAbNormalAd;

public class AggAdConverter extends CursorMapper<AggAbNormalAd> {
    @Nullable
    @Override
    public AggAbNormalAd fromCursor(Cursor cursor) {
        // A null or empty cursor gives null. Otherwise the cursor's current position is read, so
        // the caller must already have moved it onto a row.
        if (cursor == null || cursor.getCount() < 1) {
            return null;
        }

        AggAbNormalAd aggAbNormalAd = new AggAbNormalAd();
        // Column 0 is skipped, and columns 1 to 9 are read in the same field order that
        // toContentValues writes.
        aggAbNormalAd.setGUuid(cursor.getString(1));
        aggAbNormalAd.setCid(cursor.getString(2));
        aggAbNormalAd.setUid(cursor.getString(3));
        aggAbNormalAd.setAdt(cursor.getInt(4));
        aggAbNormalAd.setAdf(cursor.getInt(5));
        aggAbNormalAd.setAdfc(cursor.getInt(6));
        aggAbNormalAd.setNumberOfAds(cursor.getInt(7));
        aggAbNormalAd.setPreviousSeen(cursor.getLong(8));
        aggAbNormalAd.setLastSeen(cursor.getLong(9));

        return aggAbNormalAd;
    }

    @NonNull
    public ContentValues toContentValues(AggAbNormalAd aggEntry) {
        ContentValues cv = new ContentValues();
        // A null entry yields empty values rather than null.
        if (aggEntry == null) {
            return cv;
        }

        cv.put("guuid", aggEntry.getGUuid());
        cv.put("cid", aggEntry.getCid());
        cv.put("uid", aggEntry.getUid());
        cv.put("adt", aggEntry.getAdt());
        cv.put("adf", aggEntry.getAdf());
        cv.put("adfc", aggEntry.getAdfc());
        cv.put("ads", aggEntry.getNumberOfAds());
        cv.put("prev_seen", aggEntry.getPreviousSeen());
        cv.put("last_seen", aggEntry.getLastSeen());

        return cv;
    }
}
