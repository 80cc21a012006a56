// Stand-in for DT Exchange (Inneractive), which no reachable registry serves: only what the project calls.
// Host hooks: InneractiveAdSpotManager.get().createSpot(spotId) makes a spot; spot.load(context, creative)
// keeps the creative (HTML, VAST or JSON) in the field "creative" (HTML also shown in the
// WebView of its IAmraidWebViewController) and the spot's public creativeId in its ImpressionData.
// The project names no DT Exchange listener, so no event is reported.
package com.fyber.inneractive.sdk.external;

import android.content.Context;

import com.fyber.inneractive.sdk.ui.IAmraidWebViewController;

public class InneractiveAdSpot {
    public final String spotId;
    public final InneractiveFullscreenUnitController unitController = new InneractiveFullscreenUnitController(this);
    public String creativeId;
    public String creative;
    public ImpressionData impressionData;
    public IAmraidWebViewController webViewController;

    public InneractiveAdSpot(String spotId) {
        this.spotId = spotId;
    }

    public void load(Context context, String creative) {
        this.creative = creative;
        impressionData = new ImpressionData(creativeId);
        webViewController = new IAmraidWebViewController(context, creative);
    }

    public Object getAdContent() {
        return creative;
    }

    public boolean isReady() {
        return creative != null;
    }
}
