// Stand-in for myTarget's loaded banner data (no reachable registry serves the SDK): the ad stand-ins
// build one from the creative the host loads; the SDK reads its fields `id`, `type` and `source`
// by reflection (type "html": source is the HTML creative), and for a JSON creative (type "native")
// `title`, `description` and `trackingLink` (the landing page), taken from the JSON's keys of those names.
package com.my.target.common.models;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class AdBanner {
    public final String id = UUID.randomUUID().toString();
    public final String type;
    public final String source;
    public String title;
    public String description;
    public String trackingLink;

    public AdBanner(String source) {
        this.source = source;
        JSONObject assets = null;
        try {
            assets = new JSONObject(source);
        } catch (JSONException html) {
            // not JSON: an HTML creative
        }
        type = assets == null ? "html" : "native";
        if (assets == null) return;
        title = assets.optString("title");
        description = assets.optString("description");
        trackingLink = assets.optString("trackingLink");
    }
}
