// Stand-in for Yandex's load error (no reachable registry serves the SDK).
package com.yandex.mobile.ads.common;

public class AdRequestError {
    /** Code of a request that found no ad. */
    public static final int NO_FILL = 4;

    private final int code;
    private final String adUnitId;

    public AdRequestError(int code, String adUnitId) {
        this.code = code;
        this.adUnitId = adUnitId;
    }

    public int getCode() {
        return code;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
