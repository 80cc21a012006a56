// Stand-in for Prebid Mobile's interstitial (HTML) dialog (no reachable registry serves the SDK).
package org.prebid.mobile.rendering.interstitial;

import android.content.Context;

public class AdInterstitialDialog extends AdBaseDialog {
    public AdInterstitialDialog(Context context, Runnable onClose) {
        super(context, onClose);
    }
}
