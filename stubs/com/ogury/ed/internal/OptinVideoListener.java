// Stand-in for Ogury's opt-in video listener (no reachable registry serves the SDK): passes the
// controller's events on to the host's callback, and clicks to the click callback.
package com.ogury.ed.internal;

import com.ogury.ed.OguryAdClickCallback;
import io.presage.interstitial.optinvideo.PresageOptinVideoCallback;

public class OptinVideoListener {
    private final PresageOptinVideoCallback callback;
    private OguryAdClickCallback clickCallback;

    public OptinVideoListener(PresageOptinVideoCallback callback) {
        this.callback = callback;
    }

    public OguryAdClickCallback getClickCallback() {
        return clickCallback;
    }

    public void setClickCallback(OguryAdClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public void onAdLoaded() {
        callback.onAdLoaded();
    }

    public void onAdError(int code) {
        callback.onAdError(code);
    }

    public void onAdDisplayed() {
        callback.onAdDisplayed();
    }

    public void onAdClicked() {
        if (clickCallback != null) {
            clickCallback.onAdClicked();
        }
    }

    public void onAdClosed() {
        callback.onAdClosed();
    }
}
