// Stand-in for Mintegral's full-screen ad activity (no reachable registry serves the SDK; the code names
// it by class name): an interstitial handler's hostShow(activity, page) starts it; it shows the campaign's
// HTML in the host's WebView and, once resumed, reports the show through the handler's listener.
package com.mbridge.msdk.reward.player;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.mbridge.msdk.foundation.entity.CampaignEx;

public class MBRewardVideoActivity extends Activity {

    /** The campaign the activity shows, the page it shows it in, and the handler's report of the show. */
    public static CampaignEx campaign;
    public static WebView page;
    public static Runnable onShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (campaign == null) return;
        page.loadDataWithBaseURL(null, campaign.getAdHtml(), "text/html", "UTF-8", null);
        setContentView(page);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Runnable shown = onShown;
        onShown = null;
        if (shown != null) shown.run();
    }
}
