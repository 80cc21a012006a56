// Stand-in for Meta Audience Network, which no reachable registry serves: only what the project calls.
// Host hook: load(creative) keeps the JSON creative in the field "creative" and its assets in
// "assets", keyed by the getter names without "get" (adHeadline, adBodyText, adIcon, ...).
package com.facebook.ads;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps a native ad's assets as a JSON object that load replaces; creative is only set after
 * parsing succeeds, so a malformed creative throws and leaves both fields unchanged. Each getter
 * reads one key, where a missing key gives null and image getters wrap the URL in an Image.
 */
public abstract class NativeAdBase implements Ad {
    public final String placementId;
    public String creative;
    public JSONObject assets = new JSONObject();

    protected NativeAdBase(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void load(String creative) throws JSONException {
        assets = new JSONObject(creative);
        this.creative = creative;
    }

    protected String asset(String key) {
        return assets.optString(key, null);
    }

    private Image image(String key) {
        String url = asset(key);
        return url == null ? null : new Image(url);
    }

    public Image getAdIcon() {
        return image("adIcon");
    }

    public Image getAdChoicesIcon() {
        return image("adChoicesIcon");
    }

    public Image getAdCoverImage() {
        return image("adCoverImage");
    }

    public Double getAdStarRating() {
        return assets.has("adStarRating") ? assets.optDouble("adStarRating") : null;
    }

    public String getAdvertiserName() {
        return asset("advertiserName");
    }

    public String getAdBodyText() {
        return asset("adBodyText");
    }

    public String getAdUntrimmedBodyText() {
        return asset("adUntrimmedBodyText");
    }

    public String getAdCallToAction() {
        return asset("adCallToAction");
    }

    public String getAdHeadline() {
        return asset("adHeadline");
    }

    public String getAdChoicesImageUrl() {
        return asset("adChoicesImageUrl");
    }

    public String getAdChoicesLinkUrl() {
        return asset("adChoicesLinkUrl");
    }

    public String getAdChoicesText() {
        return asset("adChoicesText");
    }

    public String getAdLinkDescription() {
        return asset("adLinkDescription");
    }

    public String getAdSocialContext() {
        return asset("adSocialContext");
    }

    public String getAdTranslation() {
        return asset("adTranslation");
    }

    public String getPromotedTranslation() {
        return asset("promotedTranslation");
    }

    public String getSponsoredTranslation() {
        return asset("sponsoredTranslation");
    }

    public static class Image {
        public final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
