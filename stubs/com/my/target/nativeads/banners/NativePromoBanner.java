// Stand-in for myTarget's native ad assets (no reachable registry serves the SDK); filled by NativeAd.hostLoad.
package com.my.target.nativeads.banners;

import com.my.target.common.models.ImageData;
import org.json.JSONObject;

/**
 * Copies the asset JSON's fields once, at construction: a missing text key gives an empty string
 * through optString, a missing "video" gives false, and a missing "icon" or "image" gives null.
 */
public class NativePromoBanner {
    private final String title;
    private final String description;
    private final String category;
    private final String domain;
    private final String ctaText;
    private final boolean video;
    private final ImageData icon;
    private final ImageData image;

    public NativePromoBanner(JSONObject assets) {
        title = assets.optString("title");
        description = assets.optString("description");
        category = assets.optString("category");
        domain = assets.optString("domain");
        ctaText = assets.optString("ctaText");
        video = assets.optBoolean("video");
        icon = assets.has("icon") ? new ImageData(assets.optString("icon")) : null;
        image = assets.has("image") ? new ImageData(assets.optString("image")) : null;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getDomain() {
        return domain;
    }

    public String getCtaText() {
        return ctaText;
    }

    public boolean hasVideo() {
        return video;
    }

    public ImageData getIcon() {
        return icon;
    }

    public ImageData getImage() {
        return image;
    }
}
