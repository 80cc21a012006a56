// Stand-in for DT Exchange's (Inneractive) full-screen ad Activity, which no reachable registry serves (the SDK
// names it by class name). The host starts it, as FairBid does when it shows a DT spot, with the spot id in the
// extra "spotId"; it shows the spot's ad: a video ad's end card (the HTML companion of the VAST in the spot's
// response) in its WebView (the one the host gives in hostPage, if any), an HTML ad's page as the spot renders it.
package com.fyber.inneractive.sdk.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InneractiveFullscreenAdActivity extends Activity {
    private static final Pattern END_CARD = Pattern.compile("<HTMLResource>\\s*<!\\[CDATA\\[(.*?)]]>\\s*</HTMLResource>", Pattern.DOTALL);

    /** The WebView the host gives for the end card (null: the activity makes its own). */
    public static WebView hostPage;
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InneractiveAdSpot spot = InneractiveAdSpotManager.get().spots.get(getIntent().getStringExtra("spotId"));
        if (spot == null || spot.creative == null) return;
        Matcher endCard = END_CARD.matcher(spot.creative);
        if (endCard.find()) {
            webView = hostPage != null ? hostPage : new WebView(this);
            webView.loadDataWithBaseURL(null, endCard.group(1), "text/html", "utf-8", null);
        } else if (spot.webViewController != null) {
            webView = spot.webViewController.webView;
            if (webView.getParent() != null) ((ViewGroup) webView.getParent()).removeView(webView);
        }
        if (webView != null) setContentView(webView);
    }
}
