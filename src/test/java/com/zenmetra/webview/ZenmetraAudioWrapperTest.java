/*
 * Drives ZenmetraAudioWrapper against Robolectric's ShadowMediaPlayer. A URL registered as a 5000
 * ms track with no preparation delay reaches STATE_DOWNLOADED, then plays, pauses and stops. A URL
 * registered with an IOException ends in STATE_FAILED.
 */
package com.zenmetra.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ZenmetraAudioWrapperTest {
    private static void awaitState(ZenmetraAudioWrapper audio, int state) throws InterruptedException {
        // The loop polls at most 100 times at 50 ms, about 5 seconds, because the state may change
        // after Download returns.
        for (int i = 0; i < 100 && audio.GetState() != state; i++) {
            Thread.sleep(50);
        }
        assertEquals(state, audio.GetState());
    }

    @Test
    public void downloadedTrackPlaysPausesAndStops() throws Exception {
        String url = "http://127.0.0.1/track.mp3";
        // The media info is registered before Download, so the player finds it when it opens this
        // URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ZenmetraAudioWrapper audio = new ZenmetraAudioWrapper();

        audio.Download(url);
        awaitState(audio, ZenmetraAudioWrapper.STATE_DOWNLOADED);
        audio.Play();
        assertTrue(audio.IsPlaying());
        audio.Pause();
        assertEquals(ZenmetraAudioWrapper.STATE_PAUSED, audio.GetState());
        audio.Stop();
        assertEquals(ZenmetraAudioWrapper.STATE_STOPPED, audio.GetState());
    }

    @Test
    public void unreadableTrackFails() throws Exception {
        String url = "http://127.0.0.1/missing.mp3";
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("404"));
        ZenmetraAudioWrapper audio = new ZenmetraAudioWrapper();

        audio.Download(url);
        awaitState(audio, ZenmetraAudioWrapper.STATE_FAILED);
    }
}
