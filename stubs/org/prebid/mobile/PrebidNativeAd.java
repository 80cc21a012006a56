// Stand-in for Prebid Mobile's native ad (no reachable registry serves the SDK).
// Host hooks: new PrebidNativeAd(); hostLoad(creative) keeps the creative (a JSON object with "title",
// "description", "sponsoredBy", "callToAction", "iconUrl", "imageUrl" and "images" (an array of URLs))
// in `creative` and its assets in fields.
package org.prebid.mobile;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrebidNativeAd {
    public String creative;
    private String title;
    private String description;
    private String sponsoredBy;
    private String callToAction;
    private String iconUrl;
    private String imageUrl;
    private final List<NativeImage> images = new ArrayList<>();

    public void hostLoad(String creative) throws JSONException {
        JSONObject assets = new JSONObject(creative);
        this.creative = creative;
        title = assets.optString("title");
        description = assets.optString("description");
        sponsoredBy = assets.optString("sponsoredBy");
        callToAction = assets.optString("callToAction");
        iconUrl = assets.optString("iconUrl");
        imageUrl = assets.optString("imageUrl");
        JSONArray urls = assets.optJSONArray("images");
        for (int i = 0; urls != null && i < urls.length(); i++) {
            images.add(new NativeImage(urls.getString(i)));
        }
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSponsoredBy() {
        return sponsoredBy;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<NativeImage> getImages() {
        return images;
    }
}
