/*
 * Holds the view, format, unit id and network of the ad a callback is about. All four start as
 * null and are filled only through the setters, so a reader must handle any of them being unset.
 */
package com.appharbr.sdk.engine.listeners;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/** What the app is told about the ad a report is about. */
public class AdInfo {
    @Nullable
    private Object view;
    @Nullable
    private AdFormat adFormat;
    @Nullable
    private String unitId;
    @Nullable
    private AdSdk adNetwork;

    @Nullable
    public Object getView() {
        return view;
    }

    public void setView(@Nullable Object view) {
        this.view = view;
    }

    @Nullable
    public AdFormat getAdFormat() {
        return adFormat;
    }

    /**
     * The format and unit-id setters take non-null values, yet their getters stay nullable because
     * the fields are null until set.
     */
    public void setAdFormat(@NonNull AdFormat adFormat) {
        this.adFormat = adFormat;
    }

    @Nullable
    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(@NonNull String unitId) {
        this.unitId = unitId;
    }

    @Nullable
    public AdSdk getAdNetwork() {
        return adNetwork;
    }

    public void setAdNetwork(@Nullable AdSdk adNetwork) {
        this.adNetwork = adNetwork;
    }
}
