// Stand-in for Bigo's rewarded video ad (no reachable registry serves the SDK); the code finds it by class.
// Host hooks: new RewardVideoAd(creativeId); hostLoad(creative) keeps the creative in `creative`.
package sg.bigo.ads.api;

public class RewardVideoAd implements Ad {
    private final String creativeId;
    public String creative;
    public final MediaView mediaView = new MediaView();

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
}
