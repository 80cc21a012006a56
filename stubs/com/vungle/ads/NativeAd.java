// Stand-in for Vungle (Liftoff Monetize), which no reachable registry serves: only what the project calls.
// Host hook: load(creative) keeps the creative (the ad response JSON that AdPayload reads) in the
// field "creative" and its AdPayload in adInternal.advertisement, reads the assets, then tells the
// listener.
package com.vungle.ads;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

// Its assets are read from the same JSON: "adTitle", "adBodyText", "adCallToActionText",
// "adStarRating", "adSponsoredText".
public class NativeAd extends BaseAd {
    public String adTitle;
    public String adBodyText;
    public String adCallToActionText;
    public @Nullable Double adStarRating;
    public String adSponsoredText;

    public NativeAd(String placementId) {
        super(placementId);
    }

    @Override
    public void load(String creative) throws JSONException {
        JSONObject json = new JSONObject(creative);
        adTitle = json.optString("adTitle", null);
        adBodyText = json.optString("adBodyText", null);
        adCallToActionText = json.optString("adCallToActionText", null);
        adStarRating = json.has("adStarRating") ? json.optDouble("adStarRating") : null;
        adSponsoredText = json.optString("adSponsoredText", null);
        super.load(creative);
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdBodyText() {
        return adBodyText;
    }

    public String getAdCallToActionText() {
        return adCallToActionText;
    }

    public Double getAdStarRating() {
        return adStarRating;
    }

    public String getAdSponsoredText() {
        return adSponsoredText;
    }
}
