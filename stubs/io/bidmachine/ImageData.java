// Stand-in for BidMachine's native image (no reachable registry serves the SDK).
package io.bidmachine;

public class ImageData {
    private final String remoteUrl;

    public ImageData(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }
}
