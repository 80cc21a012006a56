// Stand-in for Bigo's banner ad (no reachable registry serves the SDK); the code finds it by class.
// Host hooks: new BannerAd(creativeId); hostLoad(creative) keeps the creative in `creative`.
package sg.bigo.ads.api;

public class BannerAd implements Ad {
    private final String creativeId;
    public String creative;

    public BannerAd(String creativeId) {
        this.creativeId = creativeId;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    public void hostLoad(String creative) {
        this.creative = creative;
    }
}
