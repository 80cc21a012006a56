// Stand-in for Ogury's ad click callback (no reachable registry serves the SDK).
package com.ogury.ed;

public interface OguryAdClickCallback {
    void onAdClicked();
}
