/*
 * Stand-in for ExoPlayer 2's ExoPlayer (an AAR no reachable registry serves).
 * Host hooks: new ExoPlayer(mediaUri, durationMs) holds the media item the host gives;
 * setPlaybackState(Player.STATE_READY) starts playing it and tells the listeners.
 */
package com.google.android.exoplayer2;

import android.net.Uri;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExoPlayer implements Player {

    private static final int STATE_IDLE = 1;
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private String mediaUri;
    private long durationMs;
    private float volume = 1f;
    private int playbackState = STATE_IDLE;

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

    /**
     * Unlike ExoPlayer, which also needs playWhenReady set and no playback suppression, this stub
     * counts a player as playing whenever its state is ready and it holds media.
     */
    public boolean isPlaying() {
        return playbackState == STATE_READY && mediaUri != null;
    }

    public MediaItem getCurrentMediaItem() {
        return mediaUri == null ? null : new MediaItem(Uri.parse(mediaUri));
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

    public void stop() {
        setPlaybackState(STATE_IDLE);
    }

    public void clearMediaItems() {
        mediaUri = null;
        durationMs = TIME_UNSET;
    }
}
