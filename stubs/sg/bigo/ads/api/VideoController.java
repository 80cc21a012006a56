// Stand-in for Bigo's video controller (no reachable registry serves the SDK): keeps the mute state.
package sg.bigo.ads.api;

public class VideoController {
    private boolean muted;

    public boolean isMuted() {
        return muted;
    }

    public void mute(boolean muted) {
        this.muted = muted;
    }
}
