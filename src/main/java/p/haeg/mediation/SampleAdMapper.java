/*
 * Maps SampleAd records to and from database rows. fromCursor reads the cursor's current row by
 * column position, and toContentValues builds the values for an insert or update under named
 * columns.
 */
package p.haeg.mediation;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.features.samplead.SampleAd;

public class SampleAdMapper extends CursorMapper<SampleAd> {

    @Nullable
    @Override
    public SampleAd fromCursor(Cursor cursor) {
        // A null or empty cursor yields null; otherwise the current row is read, so the caller
        // must already have moved the cursor onto a row.
        if (cursor == null || cursor.getCount() < 1)
            return null;

        SampleAd sampleAd = new SampleAd();

        // Columns are read by index from 1 to 6, with index 0 skipped, so the query's column order
        // must match these setters.
        sampleAd.setCreativeId(cursor.getString(1));
        sampleAd.setAdNetwork(cursor.getInt(2));
        sampleAd.setAdFormat(cursor.getInt(3));
        sampleAd.setPresentationAdFormat(cursor.getInt(4));
        sampleAd.setAdFormatClass(cursor.getInt(5));
        sampleAd.setSampleTimestamp(cursor.getLong(6));

        return sampleAd;
    }

    @NonNull
    public ContentValues toContentValues(SampleAd ad) {
        ContentValues values = new ContentValues();

        // A null ad yields an empty ContentValues, not null.
        if (ad == null)
            return values;

        // These keys must match the table's column names, in the same order fromCursor expects.
        values.put("cid", ad.getCreativeId());
        values.put("adnid", ad.getAdNetwork());
        values.put("adf", ad.getAdFormat());
        values.put("adfp", ad.getPresentationAdFormat());
        values.put("adfc", ad.getAdFormatClass());
        values.put("sample_time", Long.valueOf(ad.getSampleTimestamp()));

        return values;
    }

}
