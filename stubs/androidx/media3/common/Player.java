/* Stand-in for AndroidX Media3's Player (an AAR no reachable registry serves). */
package androidx.media3.common;

public interface Player {

    int STATE_READY = 3;

    /** Every method has a body, so listeners override only what they need (and may call super). */
    interface Listener {
        default void onPlaybackStateChanged(int playbackState) {
        }
    }
}
