/*
 * Stand-in for AppLovin's full-screen ad activity (AppLovin MAX, which no reachable registry serves):
 * MaxFullscreenAd.show(activity) starts it; it shows the ad's creative (HTML) in a WebView and, once
 * resumed, the ad is displayed (onAdDisplayed); when it finishes, the ad is hidden (onAdHidden).
 */
package com.applovin.adview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.applovin.mediation.ads.MaxFullscreenAd;

public class AppLovinFullscreenActivity extends Activity {

    private MaxFullscreenAd<?> ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = MaxFullscreenAd.showing;
        if (ad == null) return;
        WebView page = new WebView(this);
        page.loadDataWithBaseURL(null, ad.creative, "text/html", "UTF-8", null);
        setContentView(page);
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
