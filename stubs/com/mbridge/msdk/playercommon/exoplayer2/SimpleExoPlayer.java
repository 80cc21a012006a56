// Stand-in for Mintegral's repackaged ExoPlayer 2 player (no reachable registry serves the SDK).
// Host hooks: new SimpleExoPlayer(); hostLoad(videoUrl, durationMs) keeps the video in `creative` and
// tells the listeners it is ready; hostShow starts playing; hostClose ends it (listeners get each state).
package com.mbridge.msdk.playercommon.exoplayer2;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private final List<EventListener> listeners = new ArrayList<>();
    public String creative;
    private long duration;
    private float volume = 1F;
    private boolean playing;

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getDuration() {
        return duration;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void hostLoad(String videoUrl, long durationMs) {
        creative = videoUrl;
        duration = durationMs;
        setState(false, STATE_READY);
    }

    public void hostShow() {
        setState(true, STATE_READY);
    }

    public void hostClose() {
        setState(false, STATE_ENDED);
    }

    private void setState(boolean playing, int state) {
        this.playing = playing;
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playing, state);
        }
    }
}
