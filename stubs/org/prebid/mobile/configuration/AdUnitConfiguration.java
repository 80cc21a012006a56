// Stand-in for Prebid Mobile's ad unit configuration (no reachable registry serves the SDK): its sizes
// are the requested width then height.
package org.prebid.mobile.configuration;

import java.util.Arrays;
import java.util.List;

public class AdUnitConfiguration {
    private final List<Integer> sizes;

    public AdUnitConfiguration(int width, int height) {
        sizes = Arrays.asList(width, height);
    }

    public List<Integer> getSizes() {
        return sizes;
    }
}
