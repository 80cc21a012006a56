/*
 * Stand-in for Bigo's full-screen ad activity (no reachable registry serves the SDK; the code names it by
 * class): RewardVideoAd.hostShow(activity, page) starts it; it shows the ad's creative in the ad's page (a
 * WebView) and, once resumed, marks the ad shown (the project names no Bigo listener to tell).
 */
package sg.bigo.ads.api;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

public class AdActivity extends Activity {

    private RewardVideoAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = RewardVideoAd.showing;
        if (ad == null || ad.page == null) return;
        if (ad.page.getParent() != null) ((ViewGroup) ad.page.getParent()).removeView(ad.page);
        ad.page.loadDataWithBaseURL(null, ad.creative, "text/html", "UTF-8", null);
        setContentView(ad.page);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ad != null && RewardVideoAd.showing == ad) ad.shown = true;
    }

    @Override
    public void finish() {
        super.finish();
        if (ad != null && RewardVideoAd.showing == ad) RewardVideoAd.showing = null;
    }
}
