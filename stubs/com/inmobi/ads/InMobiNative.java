// Stand-in for InMobi, which no reachable registry serves: only what the project calls.
// Host hook: load(creative) keeps the JSON creative in the field "creative" and reads the assets
// from it: {"title","description","ctaText","iconUrl","landingPageUrl"} (no native listener is named).
package com.inmobi.ads;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiNative {
    public final long placementId;
    public String creative;
    public String adTitle;
    public String adDescription;
    public String adCtaText;
    public String adIconUrl;
    public String adLandingPageUrl;

    public InMobiNative(long placementId) {
        this.placementId = placementId;
    }

    public void load(String creative) throws JSONException {
        JSONObject json = new JSONObject(creative);
        this.creative = creative;
        adTitle = json.optString("title", null);
        adDescription = json.optString("description", null);
        adCtaText = json.optString("ctaText", null);
        adIconUrl = json.optString("iconUrl", null);
        adLandingPageUrl = json.optString("landingPageUrl", null);
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdDescription() {
        return adDescription;
    }

    public String getAdCtaText() {
        return adCtaText;
    }

    public String getAdIconUrl() {
        return adIconUrl;
    }

    public String getAdLandingPageUrl() {
        return adLandingPageUrl;
    }
}
