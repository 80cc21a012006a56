// Stand-in for Prebid Mobile's native image asset (no reachable registry serves the SDK).
package org.prebid.mobile;

public class NativeImage {
    private final String url;

    public NativeImage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
