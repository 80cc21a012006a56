// Stand-in for Moloco's fullscreen ad (no reachable registry serves the SDK); the code finds it by class.
// Host hooks: new FullscreenAd(adUnitId); hostLoad(creative) keeps the creative in `creative`;
// hostShow(activity, onShown) starts MraidActivity, which shows the bid's markup and, once resumed,
// runs onShown (the mediation adapter's report of the show).
package com.moloco.sdk.publisher;

import android.app.Activity;
import android.content.Intent;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity;

public class FullscreenAd {
    public final String adUnitId;
    public String creative;
    /** The ad MraidActivity shows, and what it runs once resumed. */
    public static FullscreenAd showing;
    public Runnable onShown;

    public FullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void hostLoad(String creative) {
        this.creative = creative;
    }

    public void hostShow(Activity activity, Runnable onShown) {
        showing = this;
        this.onShown = onShown;
        activity.startActivity(new Intent(activity, MraidActivity.class));
    }
}
