/*
 * Stand-in for Google Mobile Ads' AdActivity (an AAR no reachable registry serves): the Activity a
 * full-screen ad shows in. show(activity) starts it; when it finishes (back, or the code closes it),
 * the ad it shows is dismissed (onAdDismissedFullScreenContent). It shows the ad's page (its creative in a WebView).
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;

public class AdActivity extends Activity {

    private boolean displayed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FullScreenAd ad = FullScreenAd.showing;
        if (ad == null) return;
        if (ad.page == null) ad.render(this);
        setContentView(ad.page);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FullScreenAd ad = FullScreenAd.showing;
        if (!displayed && ad != null) {
            displayed = true;
            ad.displayed();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        boolean closing = !isFinishing();
        super.finish();
        FullScreenAd ad = FullScreenAd.showing;
        if (closing && ad != null) {
            FullScreenAd.showing = null;
            ad.close();
        }
    }
}
