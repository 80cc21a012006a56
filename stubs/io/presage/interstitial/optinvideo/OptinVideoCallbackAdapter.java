// Stand-in for Presage's (Ogury's legacy) opt-in video callback adapter (no reachable registry serves the
// SDK): the controller gives rewards to the callback through it.
package io.presage.interstitial.optinvideo;

public class OptinVideoCallbackAdapter {
    public final PresageOptinVideoCallback callback;

    public OptinVideoCallbackAdapter(PresageOptinVideoCallback callback) {
        this.callback = callback;
    }

    public void onAdRewarded() {
        if (callback != null) {
            callback.onAdRewarded();
        }
    }
}
