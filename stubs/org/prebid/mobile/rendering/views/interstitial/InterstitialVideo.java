// Stand-in for Prebid Mobile's interstitial video dialog (no reachable registry serves the SDK); the
// code finds it by class. Host hooks: new InterstitialVideo(context, onClose); hostLoad(vast) keeps the
// VAST creative in `creative`.
package org.prebid.mobile.rendering.views.interstitial;

import android.content.Context;
import org.prebid.mobile.rendering.interstitial.AdBaseDialog;

public class InterstitialVideo extends AdBaseDialog {
    public String creative;

    public InterstitialVideo(Context context, Runnable onClose) {
        super(context, onClose);
    }

    public void hostLoad(String vast) {
        this.creative = vast;
    }
}
