// Stand-in for Presage's (Ogury's legacy) opt-in video callback, the host's side of PresageOptinVideo
// (no reachable registry serves the SDK).
package io.presage.interstitial.optinvideo;

public interface PresageOptinVideoCallback {
    void onAdLoaded();

    void onAdError(int code);

    void onAdDisplayed();

    void onAdClosed();

    void onAdRewarded();
}
