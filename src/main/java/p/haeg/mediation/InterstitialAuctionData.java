/*
 * Keeps the winning bid data of a bidder's full-screen ad for the session that watches it.
 */
package p.haeg.mediation;

import androidx.annotation.Nullable;

public class InterstitialAuctionData {

    @Nullable
    public Object bidData;

    public void setBidData(@Nullable Object bidData) {
        this.bidData = bidData;
    }
}
