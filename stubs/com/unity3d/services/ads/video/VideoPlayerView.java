// Stand-in for Unity Ads, which no reachable registry serves: only what the project calls.
package com.unity3d.services.ads.video;

import android.content.Context;
import android.view.View;

// The player view of a video ad: the video's length (ms) and the player's volume.
public class VideoPlayerView extends View {
    public long duration;
    public float volume = 1f;

    public VideoPlayerView(Context context) {
        super(context);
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
}
