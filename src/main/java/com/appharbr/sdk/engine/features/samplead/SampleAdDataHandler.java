package com.appharbr.sdk.engine.features.samplead;

import android.content.ContentValues;

import androidx.annotation.NonNull;

import com.appharbr.sdk.storage.AHStorage;

import p.haeg.mediation.AdContent;
import p.haeg.mediation.DbQuery;
import p.haeg.mediation.SampleAdMapper;

/**
 * Remembers which ads were already sent as samples, one row of sample_table per creative, network,
 * format, presentation format and format class, so that each of them is sampled once.
 */
public class SampleAdDataHandler {

    public static volatile SampleAdDataHandler instance;

    public static SampleAdDataHandler getInstance() {
        if (instance == null) {
            synchronized (SampleAdDataHandler.class) {
                if (instance == null) {
                    instance = new SampleAdDataHandler();
                }
            }
        }
        return instance;
    }

    public final SampleAdMapper mapper = new SampleAdMapper();

    /**
     * True when no sample of this ad has been stored yet.
     */
    public boolean shouldSendSample(@NonNull AdContent impression) {
        return AHStorage.getInstance().queryFirst(new DbQuery("sample_table", COLUMNS, keyOf(impression), new ContentValues()), mapper) == null;
    }

    /**
     * Stores the sample of this ad with the current time, or refreshes the time of its stored row.
     */
    public void saveOrUpdateSample(@NonNull AdContent impression) {
        SampleAd sampleAd = new SampleAd();
        String[] key = keyOf(impression);
        sampleAd.setCreativeId(key[0]);
        sampleAd.setAdNetwork(Integer.parseInt(key[1]));
        sampleAd.setAdFormat(Integer.parseInt(key[2]));
        sampleAd.setPresentationAdFormat(Integer.parseInt(key[3]));
        sampleAd.setAdFormatClass(Integer.parseInt(key[4]));
        sampleAd.setSampleTimestamp(System.currentTimeMillis());
        ContentValues values = mapper.toContentValues(sampleAd);
        AHStorage.getInstance().insert(new DbQuery("sample_table", COLUMNS, key, values));
    }

    public static final String[] COLUMNS = {"cid", "adnid", "adf", "adfp", "adfc"};

    /**
     * The values of COLUMNS for this ad; a missing network, format or class is stored as -1.
     */
    @NonNull
    public static String[] keyOf(@NonNull AdContent impression) {
        return new String[]{
                impression.resolveCustomId(),
                String.valueOf(impression.getAdapterSdk() != null ? impression.getAdapterSdk().getId() : -1),
                String.valueOf(impression.getAdFormat() != null ? impression.getAdFormat().getId() : -1),
                String.valueOf(impression.getParentAdFormat() != null ? impression.getParentAdFormat().getId() : -1),
                String.valueOf(impression.getAdFormatConfig() != null ? impression.getAdFormatConfig().getKey() : -1)
        };
    }
}
