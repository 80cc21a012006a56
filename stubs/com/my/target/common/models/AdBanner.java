// Stand-in for myTarget's loaded banner data (no reachable registry serves the SDK): the ad stand-ins
// build one from the creative the host loads; the SDK reads its fields `id`, `type` and `source`
// by reflection (type "html": source is the HTML creative).
package com.my.target.common.models;

import java.util.UUID;

public class AdBanner {
    public final String id = UUID.randomUUID().toString();
    public final String type = "html";
    public final String source;

    public AdBanner(String source) {
        this.source = source;
    }
}
