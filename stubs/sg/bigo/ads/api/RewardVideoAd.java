// Stand-in for Bigo's rewarded video ad (no reachable registry serves the SDK); the code finds it by class.
// Host hooks: new RewardVideoAd(creativeId); hostLoad(creative) keeps the creative in `creative`.
// hostShow(activity, page) starts AdActivity, which shows the creative (a page) in the WebView the host
// gives (kept in `page`).
package sg.bigo.ads.api;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

public class RewardVideoAd implements Ad {
    private final String creativeId;
    public String creative;
    public final MediaView mediaView = new MediaView();
    public WebView page;
    /** The ad AdActivity shows. */
    public static RewardVideoAd showing;
    /** Set once its activity was resumed. */
    public boolean shown;

    public RewardVideoAd(String creativeId) {
        this.creativeId = creativeId;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    public void hostLoad(String creative) {
        this.creative = creative;
    }

    public void hostShow(Activity activity, WebView page) {
        this.page = page;
        showing = this;
        activity.startActivity(new Intent(activity, AdActivity.class));
    }
}
