// Stand-in for AppLovin MAX, which no reachable registry serves: only what the project calls.
package com.applovin.mediation;

import android.net.Uri;

import org.json.JSONObject;

// A native ad's assets, read from a JSON creative:
// {"title","body","advertiser","callToAction","icon" (URL),"mediaContentAspectRatio"}.
public class MaxNativeAd {
    public final String title;
    public final String body;
    public final String advertiser;
    public final String callToAction;
    public final MaxNativeAdImage icon;
    public final float mediaContentAspectRatio;

    /**
     * Built here from a JSON creative, where AppLovin's MaxNativeAd is built through its Builder.
     * A missing text key gives null, and a missing aspect ratio gives 0.
     */
    public MaxNativeAd(String creativeJson) throws org.json.JSONException {
        JSONObject json = new JSONObject(creativeJson);
        title = json.optString("title", null);
        body = json.optString("body", null);
        advertiser = json.optString("advertiser", null);
        callToAction = json.optString("callToAction", null);
        icon = json.has("icon") ? new MaxNativeAdImage(Uri.parse(json.getString("icon"))) : null;
        mediaContentAspectRatio = (float) json.optDouble("mediaContentAspectRatio", 0);
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public MaxNativeAdImage getIcon() {
        return icon;
    }

    public float getMediaContentAspectRatio() {
        return mediaContentAspectRatio;
    }

    public static class MaxNativeAdImage {
        public final Uri uri;

        public MaxNativeAdImage(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
