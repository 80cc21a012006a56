// Stand-in for the BidMachine SDK entry class (no reachable registry serves the SDK); VERSION is read by reflection.
package io.bidmachine;

public class BidMachine {
    public static final String VERSION = "3.1.1";
}
