/*
 * Wraps a MediaPlayer for audio loaded from a URL and tracks its progress in an integer state that
 * callers poll through GetState and IsPlaying. Download prepares a new player on its own thread
 * and ends in DOWNLOADED or FAILED. Play, Pause, Stop and Time act on that player, so they need a
 * finished download first, since mediaPlayer is null until one runs.
 */
package com.zenmetra.webview;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class ZenmetraAudioWrapper {
    MediaPlayer mediaPlayer;
    /**
     * Holds one of the STATE_ constants below and starts at STATE_QUEUED.
     */
    int state = 0;

    static final int STATE_QUEUED = 0;
    static final int STATE_DOWNLOADING = 1;
    static final int STATE_DOWNLOADED = 2;
    static final int STATE_PLAYING = 3;
    static final int STATE_PAUSED = 4;
    static final int STATE_STOPPED = 5;
    static final int STATE_FAILED = 6;

    public void Download(final String url) {
        synchronized (this) {
            // This is set before the thread starts, so a poll right after Download already sees
            // DOWNLOADING.
            state = STATE_DOWNLOADING;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("Unity", "Start load");
                try {
                    synchronized (this) {
                        // Releases the player from an earlier Download before replacing it.
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                        mediaPlayer = new MediaPlayer();
                    }
                    mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build());
                    try {
                        mediaPlayer.setDataSource(url);
                        // prepare() is synchronous, so this thread blocks until the source is
                        // ready to play.
                        mediaPlayer.prepare();
                        synchronized (this) {
                            state = STATE_DOWNLOADED;
                        }
                    } catch (IOException e) {
                        Log.e("Unity", "error " + e);
                        synchronized (this) {
                            state = STATE_FAILED;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    synchronized (this) {
                        state = STATE_FAILED;
                    }
                }
                Log.i("Unity", "End load");
            }
        }).start();
    }

    public boolean IsPlaying() {
        synchronized (this) {
            // The player is asked only while state is PLAYING. Once playback has ended, state
            // drops to STOPPED, so later calls return false without querying the player.
            if (state == STATE_PLAYING) {
                boolean result = mediaPlayer.isPlaying();
                if (!result && state != STATE_PAUSED) {
                    state = STATE_STOPPED;
                }
                return result;
            }
            return false;
        }
    }

    public void Play() {
        synchronized (this) {
            mediaPlayer.start();
            state = STATE_PLAYING;
        }
    }

    public void Stop() {
        synchronized (this) {
            mediaPlayer.stop();
            state = STATE_STOPPED;
        }
    }

    public void Pause() {
        synchronized (this) {
            mediaPlayer.pause();
            state = STATE_PAUSED;
        }
    }

    public float Time() {
        synchronized (this) {
            // getCurrentPosition is in milliseconds, so 2500 becomes 2.5 seconds.
            return mediaPlayer.getCurrentPosition() / 1000.0f;
        }
    }

    public int GetState() {
        synchronized (this) {
            return state;
        }
    }
}
