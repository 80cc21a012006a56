// Stand-in for BidMachine's creative formats (no reachable registry serves the SDK).
package io.bidmachine;

public enum CreativeFormat {
    Banner,
    Video,
    Native
}
