/*
 * Drives a PresageOptinVideo by calling its ad controller's hostLoad, hostClick and hostClose
 * directly, and records each callback into an ordered event list. The first test checks the full
 * sequence from load to close and the controller's ad format. The second checks that a click
 * listener set after the main callback still fires, and that a null callback stops later load and
 * close events from reaching the list.
 */
package io.presage.interstitial.optinvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ogury.ed.internal.AdFormat;

import io.presage.common.AdConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PresageOptinVideoTest {
    /**
     * Events are appended in call order, so comparing the whole list checks ordering as well as
     * presence.
     */
    private final List<String> events = new ArrayList<>();

    private final PresageOptinVideoCallback callback = new PresageOptinVideoCallback() {
        @Override public void onAdLoaded() { events.add("loaded"); }
        @Override public void onAdError(int code) { events.add("error " + code); }
        @Override public void onAdDisplayed() { events.add("displayed"); }
        @Override public void onAdClosed() { events.add("closed"); }
        @Override public void onAdRewarded() { events.add("rewarded"); }
    };

    /**
     * A field initializer, so JUnit gives each test a fresh video along with a fresh event list.
     */
    private final PresageOptinVideo video = new PresageOptinVideo(RuntimeEnvironment.getApplication(), new AdConfig("unit-1"));

    @Test
    public void loadsReportsLoadedAndShowsWithItsCallbacks() {
        video.setOnAdClickedCallback(() -> events.add("clicked"));
        video.setOptinVideoCallback(callback);

        video.load();
        // load() alone doesn't mark the video loaded; only the controller's hostLoad with VAST
        // markup does.
        assertFalse(video.isLoaded());
        video.adController.hostLoad("<VAST version=\"3.0\"/>");
        assertTrue(video.isLoaded());
        video.show();
        video.adController.hostClick();
        video.adController.hostClose();

        assertEquals(AdFormat.OPTIN_VIDEO, video.adController.adFormat);
        // No test call asks for a reward or a display; the expected list shows displayed after
        // show() and rewarded after the click but before the close.
        assertEquals(Arrays.asList("loaded", "displayed", "clicked", "rewarded", "closed"), events);
    }

    @Test
    public void clickCallbackSetLaterReachesTheListenerAndANullCallbackDetachesIt() {
        video.setOptinVideoCallback(callback);
        // The click listener is set after the main callback here, the reverse of the first test,
        // and the click still reaches the list.
        video.setOnAdClickedCallback(() -> events.add("clicked"));
        video.adController.hostClick();

        // After the null callback, the load and close below add nothing: the list ends holding
        // only "clicked".
        video.setOptinVideoCallback(null);
        video.load();
        video.adController.hostLoad("<VAST version=\"3.0\"/>");
        video.adController.hostClose();

        assertEquals(Arrays.asList("clicked"), events);
        // The holder still returns a listener after the null callback, even though no later event
        // reached the list.
        assertNotNull(video.callbackHolder.getListener());
    }
}
