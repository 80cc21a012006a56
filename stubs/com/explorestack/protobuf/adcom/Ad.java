// Stand-in for BidMachine's AdCOM ad message (no reachable registry serves the SDK): holds the ad's
// extension (its rendering configuration with the creative).
package com.explorestack.protobuf.adcom;

import io.bidmachine.protobuf.AdExtension;

public class Ad {
    public final String id;
    public final AdExtension extension;

    public Ad(String id, AdExtension extension) {
        this.id = id;
        this.extension = extension;
    }
}
