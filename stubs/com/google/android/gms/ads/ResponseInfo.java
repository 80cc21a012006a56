/*
 * Stand-in for Google Mobile Ads' ResponseInfo (an AAR no reachable registry serves).
 * The host builds it with the ad it loads: which mediation adapter served the ad, and what
 * each adapter tried answered.
 */
package com.google.android.gms.ads;

import java.util.List;

public class ResponseInfo {

    private final String mediationAdapterClassName;
    private final List<AdapterResponseInfo> adapterResponses;

    public ResponseInfo(String mediationAdapterClassName, List<AdapterResponseInfo> adapterResponses) {
        this.mediationAdapterClassName = mediationAdapterClassName;
        this.adapterResponses = adapterResponses;
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }

    public List<AdapterResponseInfo> getAdapterResponses() {
        return adapterResponses;
    }
}
