// Stand-in for Bigo's native ad (no reachable registry serves the SDK).
// Host hooks: new NativeAd(creativeId); hostLoad(creative) keeps the creative (a JSON object with
// "title", "description", "callToAction", "advertiser", "warning", "icon" (URL), "video" (true for a
// video ad), "link" (the landing page)) in `creative` and its assets in fields (the landing page in the
// map `link`, under "url").
package sg.bigo.ads.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class NativeAd implements Ad {
    public enum CreativeType {
        IMAGE,
        VIDEO
    }

    private final String creativeId;
    public String creative;
    private String title;
    private String description;
    private String callToAction;
    private String advertiser;
    private String warning;
    private String icon;
    private CreativeType creativeType;
    private VideoController videoController;
    private final Map<String, String> link = new LinkedHashMap<>();

    public NativeAd(String creativeId) {
        this.creativeId = creativeId;
    }

    public void hostLoad(String creative) throws JSONException {
        JSONObject assets = new JSONObject(creative);
        this.creative = creative;
        title = assets.optString("title");
        description = assets.optString("description");
        callToAction = assets.optString("callToAction");
        advertiser = assets.optString("advertiser");
        warning = assets.optString("warning");
        icon = assets.optString("icon");
        creativeType = assets.optBoolean("video") ? CreativeType.VIDEO : CreativeType.IMAGE;
        videoController = creativeType == CreativeType.VIDEO ? new VideoController() : null;
        link.put("url", assets.optString("link"));
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getWarning() {
        return warning;
    }

    public boolean hasIcon() {
        return !icon.isEmpty();
    }

    public CreativeType getCreativeType() {
        return creativeType;
    }

    public VideoController getVideoController() {
        return videoController;
    }
}
