// Stand-in for Pangle's native ad (no reachable registry serves the SDK).
// Host hooks: new PAGNativeAd(tagId); hostLoad(creative) keeps the creative (a JSON object with
// "title", "description", "buttonText", "icon" (URL), "video" (true for a video ad), "link" (landing page)) in `creative`
// and its assets in `nativeAdData`.
package com.bytedance.sdk.openadsdk.api.nativeAd;

import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class PAGNativeAd {
    private final Map<String, Object> mediaExtraInfo = new HashMap<>();
    public String creative;
    private PAGNativeAdData nativeAdData;

    public PAGNativeAd(String tagId) {
        mediaExtraInfo.put("tag_id", tagId);
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public PAGNativeAdData getNativeAdData() {
        return nativeAdData;
    }

    public void hostLoad(String creative) throws JSONException {
        JSONObject assets = new JSONObject(creative);
        this.creative = creative;
        nativeAdData = new PAGNativeAdData(assets.optString("title"), assets.optString("description"),
                assets.optString("buttonText"), new PAGImageItem(assets.optString("icon")),
                assets.optBoolean("video") ? PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeVideo
                        : PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeImage, creative, assets.optString("link"));
    }
}
