/*
 * Stand-in for AppLovin's full-screen ad activity (AppLovin MAX, which no reachable registry serves):
 * MaxFullscreenAd.show(activity) starts it; it shows the ad's creative (HTML) in a WebView (its own, or the one
 * the host gave with show(activity, page)) and, once resumed, the ad is displayed (onAdDisplayed); when it
 * finishes, the ad is hidden (onAdHidden).
 * A creative that is AppLovin's response JSON shows its ad's HTML, or, for a VAST ad ("xml"), AppLovin's
 * player page: the VAST's media file played in a video element and its click-through as the link.
 */
package com.applovin.adview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.applovin.mediation.ads.MaxFullscreenAd;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppLovinFullscreenActivity extends Activity {

    private MaxFullscreenAd<?> ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = MaxFullscreenAd.showing;
        if (ad == null) return;
        WebView page = ad.page != null ? ad.page : new WebView(this);
        page.loadDataWithBaseURL(null, render(ad.creative), "text/html", "UTF-8", null);
        setContentView(page);
    }

    /** The page for a creative: HTML as it is; from AppLovin's response JSON, its first ad's HTML or VAST player page. */
    static String render(String creative) {
        JSONObject ad;
        try {
            ad = new JSONObject(creative).getJSONArray("ads").getJSONObject(0);
        } catch (JSONException | NullPointerException notJson) {
            return creative;
        }
        String xml = ad.optString("xml");
        if (xml.isEmpty()) return ad.optString("html");
        return "<html><body><video src=\"" + vastValue(xml, "MediaFile") + "\"></video>"
                + "<a href=\"" + vastValue(xml, "ClickThrough") + "\"></a></body></html>";
    }

    /** The text of the VAST's first element of that name ("" when it has none). */
    private static String vastValue(String vast, String element) {
        Matcher value = Pattern.compile("<" + element + "[^>]*>\\s*(?:<!\\[CDATA\\[)?\\s*([^<\\]]*?)\\s*(?:]]>)?\\s*</" + element + ">").matcher(vast);
        return value.find() ? value.group(1) : "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ad != null && MaxFullscreenAd.showing == ad) {
            ad.show();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (ad != null && MaxFullscreenAd.showing == ad) {
            MaxFullscreenAd.showing = null;
            ad.close();
        }
    }
}
