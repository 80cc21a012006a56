// Stand-in for Nimbus's OpenRTB bid (no reachable registry serves the SDK).
// Host hooks: new BidResponse(type, crid[, auctionId]) ("static" or "video"); hostLoad(creative) keeps the creative in
// `markup`.
package com.adsbynimbus.openrtb.response;

public class BidResponse {
    private final String type;
    private final String crid;
    private String markup;
    public String auction_id;

    public BidResponse(String type, String crid) {
        this.type = type;
        this.crid = crid;
    }

    public BidResponse(String type, String crid, String auctionId) {
        this(type, crid);
        this.auction_id = auctionId;
    }

    public String getType() {
        return type;
    }

    public String getCrid() {
        return crid;
    }

    public String getMarkup() {
        return markup;
    }

    public void hostLoad(String creative) {
        this.markup = creative;
    }
}
