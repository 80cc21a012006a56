/*
 * Stand-in for Google Mobile Ads' AdActivity (an AAR no reachable registry serves): the Activity a
 * full-screen ad shows in. show(activity) starts it; when it finishes (back, or the code closes it),
 * the ad it shows is dismissed (onAdDismissedFullScreenContent).
 */
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {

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
