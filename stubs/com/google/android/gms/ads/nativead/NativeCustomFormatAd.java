/*
 * Stand-in for Google Mobile Ads' NativeCustomFormatAd (an AAR no reachable registry serves).
 * Host hook: NativeCustomFormatAd.fromCreative(creative) builds the ad from its creative, a JSON
 * object of assets by name: a string is a text asset, an object {"uri": "..."} an image asset.
 * The ad keeps the parsed creative in the field "assets".
 */
package com.google.android.gms.ads.nativead;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public interface NativeCustomFormatAd {

    List<String> getAvailableAssetNames();

    CharSequence getText(String assetName);

    NativeAd.Image getImage(String assetName);

    static NativeCustomFormatAd fromCreative(String creative) throws JSONException {
        JSONObject parsed = new JSONObject(creative);
        return new NativeCustomFormatAd() {
            private final JSONObject assets = parsed;

            @Override
            public List<String> getAvailableAssetNames() {
                List<String> names = new ArrayList<>();
                for (Iterator<String> it = assets.keys(); it.hasNext(); ) {
                    names.add(it.next());
                }
                return names;
            }

            @Override
            public CharSequence getText(String assetName) {
                Object asset = assets.opt(assetName);
                return asset instanceof String ? (String) asset : null;
            }

            @Override
            public NativeAd.Image getImage(String assetName) {
                JSONObject asset = assets.optJSONObject(assetName);
                return asset != null && asset.has("uri") ? new NativeAd.Image(Uri.parse(asset.optString("uri"))) : null;
            }
        };
    }
}
