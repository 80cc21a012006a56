/* Stand-in for ExoPlayer 2's Player (an AAR no reachable registry serves). */
package com.google.android.exoplayer2;

public interface Player {

    int STATE_READY = 3;

    /** Every method has a body, so listeners override only what they need (and may call super). */
    interface Listener {
        default void onPlaybackStateChanged(int playbackState) {
        }
    }
}
