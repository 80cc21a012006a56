/*
 * Checks three static helpers of ZenmetraWebUtils under Robolectric: two report through
 * UnityPlayer's recorded messages or a return value, and one keeps bitmaps in a static list.
 * Before each test a fresh activity is installed and the recorded messages are cleared, so index 0
 * of the messages is always the current test's own message.
 */
package com.zenmetra.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZenmetraWebUtilsTest {
    @Before
    public void startGame() {
        // The tests build their expected WebView and their audio service from this activity, so it
        // must be set before any helper runs.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.messages.clear();
    }

    @Test
    public void userAgentGoesToTheGivenCallback() {
        ZenmetraWebUtils.RequestUserAgent("go", "OnUserAgent");

        // The expected user agent comes from a fresh WebView on the same activity, so the test
        // holds whatever string Robolectric's WebView settings give rather than a fixed value.
        String expected = new WebView(UnityPlayer.currentActivity).getSettings().getUserAgentString();
        // Each recorded message is an array of object name, method name and payload, in that
        // order.
        assertArrayEquals(new String[] {"go", "OnUserAgent", expected}, UnityPlayer.messages.get(0));
    }

    @Test
    public void volumeIsReportedAsAPercentOfTheMaximum() {
        AudioManager audio = (AudioManager) UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);

        // Integer arithmetic: with a maximum of 15 the volume is set to 7, and 7 * 100 / 15
        // truncates to 46, the percent expected.
        assertEquals(max / 2 * 100 / max, ZenmetraWebUtils.GetCurrentVolume());
    }

    @Test
    public void allocatedBitmapsAreKept() {
        // memoryFill is static and not cleared in setup, so the test compares against the size
        // before the call rather than expecting 1.
        int before = ZenmetraWebUtils.memoryFill.size();
        ZenmetraWebUtils.AllocateBitmapMemory(16);

        assertEquals(before + 1, ZenmetraWebUtils.memoryFill.size());
        // The newest bitmap is the last element, and its width equals the argument passed.
        assertEquals(16, ZenmetraWebUtils.memoryFill.lastElement().getWidth());
    }
}
