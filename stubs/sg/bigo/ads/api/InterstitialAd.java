// Stand-in for Bigo's interstitial ad (no reachable registry serves the SDK); the code finds it by class.
// Host hooks: new InterstitialAd(creativeId); hostLoad(creative) keeps the creative in `creative`.
package sg.bigo.ads.api;

public class InterstitialAd implements Ad {
    private final String creativeId;
    public String creative;

    public InterstitialAd(String creativeId) {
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
