// Stand-in for Bigo's banner ad (no reachable registry serves the SDK); the code finds it by class.
// Host hooks: new BannerAd(creativeId); hostLoad(creative, page) keeps the creative in `creative` and renders
// it in the page (a WebView the host gives, kept in `page`).
package sg.bigo.ads.api;

import android.webkit.WebView;

public class BannerAd implements Ad {
    private final String creativeId;
    public String creative;
    public WebView page;

    public BannerAd(String creativeId) {
        this.creativeId = creativeId;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    public void hostLoad(String creative, WebView page) {
        this.creative = creative;
        this.page = page;
        page.loadDataWithBaseURL(null, creative, "text/html", "utf-8", null);
    }
}
