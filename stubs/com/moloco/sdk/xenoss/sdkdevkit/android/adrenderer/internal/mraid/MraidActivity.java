/*
 * Stand-in for Moloco's MRAID ad activity (no reachable registry serves the SDK; the code names it by
 * class): FullscreenAd.hostShow(activity, onShown) starts it; it shows the markup (adm) of the ad's
 * OpenRTB bid in a WebView and, once resumed, runs the ad's onShown.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.moloco.sdk.publisher.FullscreenAd;

import org.json.JSONException;
import org.json.JSONObject;

public class MraidActivity extends Activity {

    private FullscreenAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = FullscreenAd.showing;
        if (ad == null) return;
        WebView page = new WebView(this);
        page.loadDataWithBaseURL(null, markup(ad.creative), "text/html", "UTF-8", null);
        setContentView(page);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ad != null && FullscreenAd.showing == ad && ad.onShown != null) ad.onShown.run();
    }

    @Override
    public void finish() {
        super.finish();
        if (ad != null && FullscreenAd.showing == ad) FullscreenAd.showing = null;
    }

    private static String markup(String bidResponse) {
        try {
            return new JSONObject(bidResponse).getJSONArray("seatbid").getJSONObject(0)
                    .getJSONArray("bid").getJSONObject(0).optString("adm");
        } catch (JSONException e) {
            return "";
        }
    }
}
