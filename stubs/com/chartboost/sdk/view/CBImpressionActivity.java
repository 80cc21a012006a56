/*
 * Stand-in for Chartboost's full-screen ad activity, which no reachable registry serves (the SDK names it
 * by class name): Interstitial.show(activity) starts it; it shows the ad's markup (the response's
 * "{% adm %}") in a WebView and, once resumed, marks the ad shown (the project names no Chartboost
 * listener to tell).
 */
package com.chartboost.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.chartboost.sdk.ads.Interstitial;

public class CBImpressionActivity extends Activity {

    private Interstitial ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = Interstitial.showing;
        if (ad == null) return;
        WebView page = new WebView(this);
        page.loadDataWithBaseURL(null, ad.markup(), "text/html", "UTF-8", null);
        setContentView(page);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ad != null && Interstitial.showing == ad) ad.shown = true;
    }

    @Override
    public void finish() {
        super.finish();
        if (ad != null && Interstitial.showing == ad) Interstitial.showing = null;
    }
}
