// Stand-in for Prebid Mobile's winning bid (no reachable registry serves the SDK).
package org.prebid.mobile.rendering.bidding.data.bid;

public class Bid {
    private final String adm;
    private final String crid;

    public Bid(String adm, String crid) {
        this.adm = adm;
        this.crid = crid;
    }

    public String getAdm() {
        return adm;
    }

    public String getCrid() {
        return crid;
    }
}
