// Stand-in for Prebid Mobile's ad dialog base (no reachable registry serves the SDK): its close button
// (handleCloseClick, which the SDK calls by reflection) dismisses it and tells its owner.
package org.prebid.mobile.rendering.interstitial;

import android.app.Dialog;
import android.content.Context;

public class AdBaseDialog extends Dialog {
    private final Runnable onClose;

    public AdBaseDialog(Context context, Runnable onClose) {
        super(context);
        this.onClose = onClose;
    }

    private void handleCloseClick() {
        dismiss();
        onClose.run();
    }
}
