/*
 * Stand-in for AndroidX Media3's ExoPlayer (an AAR no reachable registry serves).
 * Host hooks: new ExoPlayer(mediaUri, durationMs) holds the media item the host gives;
 * setPlaybackState(Player.STATE_READY) starts playing it and tells the listeners.
 */
package androidx.media3.exoplayer;

import androidx.media3.common.Player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExoPlayer implements Player {

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final String mediaUri;
    private final long durationMs;
    private float volume = 1f;
    private int playbackState;

    public ExoPlayer(String mediaUri, long durationMs) {
        this.mediaUri = mediaUri;
        this.durationMs = durationMs;
    }

    public void setPlaybackState(int state) {
        playbackState = state;
        for (Listener listener : listeners) {
            listener.onPlaybackStateChanged(state);
        }
    }

    public boolean isPlaying() {
        return playbackState == STATE_READY && mediaUri != null;
    }

    public long getDuration() {
        return durationMs;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
