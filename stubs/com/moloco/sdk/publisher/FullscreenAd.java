// Stand-in for Moloco's fullscreen ad (no reachable registry serves the SDK); the code finds it by class.
// Host hooks: new FullscreenAd(adUnitId); hostLoad(creative) keeps the creative in `creative`.
package com.moloco.sdk.publisher;

public class FullscreenAd {
    public final String adUnitId;
    public String creative;

    public FullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void hostLoad(String creative) {
        this.creative = creative;
    }
}
