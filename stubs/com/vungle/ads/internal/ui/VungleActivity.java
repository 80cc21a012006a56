/*
 * Stand-in for Vungle (Liftoff Monetize)'s full-screen ad activity, which no reachable registry serves:
 * BaseAd.show(activity) starts it; it shows the ad's markup in a WebView, reports the show (onAdStart)
 * once resumed and the end (onAdEnd) when it finishes.
 */
package com.vungle.ads.internal.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.vungle.ads.BaseAd;

public class VungleActivity extends Activity {

    private BaseAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = BaseAd.showing;
        if (ad == null) return;
        WebView page = ad.page != null ? ad.page : new WebView(this);
        page.loadDataWithBaseURL(null, ad.markup(), "text/html", "UTF-8", null);
        setContentView(page);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ad != null && BaseAd.showing == ad) ad.show();
    }

    @Override
    public void finish() {
        super.finish();
        if (ad != null && BaseAd.showing == ad) {
            BaseAd.showing = null;
            ad.close();
        }
    }
}
