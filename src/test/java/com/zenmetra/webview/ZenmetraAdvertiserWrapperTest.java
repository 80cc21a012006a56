/*
 * Checks that the advertising-id lookup sends GotAdvertisingID with the id to the object named in
 * the call when tracking is not limited. When tracking is limited or deviceInfo is null, it sends
 * nothing. Both the activity and the recorded messages are static, so each test starts with a
 * fresh activity and an empty list, and clears deviceInfo afterwards.
 */
package com.zenmetra.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZenmetraAdvertiserWrapperTest {
    @Before
    public void startGame() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.messages.clear();
    }

    @After
    public void forgetDevice() {
        AdvertisingIdClient.deviceInfo = null;
    }

    /** Lookups run one after another on AsyncTask's serial executor: this waits for those already started. */
    private static void awaitLookups() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(done::countDown);
        // A lookup that never finishes makes the await time out and fail the test instead of
        // hanging it.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void advertisingIdReachesTheGame() throws Exception {
        AdvertisingIdClient.deviceInfo = new AdvertisingIdClient.Info("id-1", false);
        ZenmetraAdvertiserWrapper.determineAdvertisingInfo("mgr");
        awaitLookups();

        assertArrayEquals(new String[] {"mgr", "GotAdvertisingID", "id-1"}, UnityPlayer.messages.get(0));
    }

    @Test
    public void limitedTrackingOrNoPlayServicesSendsNothing() throws Exception {
        AdvertisingIdClient.deviceInfo = new AdvertisingIdClient.Info("id-1", true);
        ZenmetraAdvertiserWrapper.determineAdvertisingInfo("mgr");
        // The first lookup is awaited before deviceInfo changes, so it still reads the
        // limited-tracking info rather than null.
        awaitLookups();
        AdvertisingIdClient.deviceInfo = null;
        ZenmetraAdvertiserWrapper.determineAdvertisingInfo("mgr");
        awaitLookups();

        assertEquals(0, UnityPlayer.messages.size());
    }
}
