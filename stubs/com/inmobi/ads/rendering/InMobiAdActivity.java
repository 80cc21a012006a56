// Stand-in for InMobi's full-screen ad Activity, which no reachable registry serves (the SDK names it
// by class name): InMobiInterstitial.show() starts it; it shows the ad's page (its WebView) and, once
// resumed, reports the display.
package com.inmobi.ads.rendering;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.inmobi.ads.InMobiInterstitial;

public class InMobiAdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InMobiInterstitial ad = InMobiInterstitial.showing;
        if (ad == null || ad.webView == null) return;
        if (ad.webView.getParent() != null) ((ViewGroup) ad.webView.getParent()).removeView(ad.webView);
        setContentView(ad.webView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        InMobiInterstitial ad = InMobiInterstitial.showing;
        if (ad != null) ad.displayed();
    }
}
