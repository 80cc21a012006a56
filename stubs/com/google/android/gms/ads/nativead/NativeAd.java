/*
 * Stand-in for Google Mobile Ads' NativeAd (an AAR no reachable registry serves).
 * Host hook: new NativeAd(creative, responseInfo) builds the ad from its creative, a JSON object
 * with the assets "headline", "body", "callToAction", "advertiser", "store", "price" (strings),
 * "starRating" (number), "icon" (image URI) and "images" (array of image URIs), each optional.
 * The creative is kept in the field "creative" and each asset in a field of its own name.
 * new NativeAd(creative, mediationAdapter, responseInfo): a native ad another network served through
 * Google's mediation, the adapter (holding that network's native ad) kept in the field "mediationAdapter".
 */
package com.google.android.gms.ads.nativead;

import android.net.Uri;

import com.google.android.gms.ads.ResponseInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class NativeAd {

    private final String creative;
    private final String headline;
    private final String body;
    private final String callToAction;
    private final String advertiser;
    private final String store;
    private final String price;
    private final Double starRating;
    private final Image icon;
    private final List<Image> images = new ArrayList<>();
    private final ResponseInfo responseInfo;
    /** The mediation adapter that served the ad when another network did; it holds that network's native ad. */
    private Object mediationAdapter;

    public NativeAd(String creative, ResponseInfo responseInfo) throws JSONException {
        JSONObject assets = new JSONObject(creative);
        this.creative = creative;
        this.responseInfo = responseInfo;
        headline = assets.optString("headline", null);
        body = assets.optString("body", null);
        callToAction = assets.optString("callToAction", null);
        advertiser = assets.optString("advertiser", null);
        store = assets.optString("store", null);
        price = assets.optString("price", null);
        starRating = assets.has("starRating") ? assets.getDouble("starRating") : null;
        icon = assets.has("icon") ? new Image(Uri.parse(assets.getString("icon"))) : null;
        JSONArray imageUris = assets.optJSONArray("images");
        for (int i = 0; imageUris != null && i < imageUris.length(); i++) {
            images.add(new Image(Uri.parse(imageUris.getString(i))));
        }
    }

    public NativeAd(String creative, Object mediationAdapter, ResponseInfo responseInfo) throws JSONException {
        this(creative, responseInfo);
        this.mediationAdapter = mediationAdapter;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getStore() {
        return store;
    }

    public String getPrice() {
        return price;
    }

    public Double getStarRating() {
        return starRating;
    }

    public Image getIcon() {
        return icon;
    }

    public List<Image> getImages() {
        return images;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /** An image asset. */
    public static class Image {

        private final Uri uri;

        public Image(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
