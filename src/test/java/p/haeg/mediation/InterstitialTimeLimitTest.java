/*
 * Gives interstitials a time limit through the SDK configuration, then loads an AdMob interstitial
 * through the SDK's load callback and shows it. The test then waits for the limit to close the ad
 * and checks this in three ways: the app's full-screen callback hears the dismissal, AdMob's ad
 * activity is finishing, and the incident listener gets a single force-close reason.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.configuration.TimeLimitConfig;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** The app's time limit for interstitials: an AdMob interstitial still showing after it is closed, and the app hears why. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTimeLimitTest {

    private final SdkHost host = new SdkHost();
    /** The app keeps its ad; the SDK holds it only weakly. */
    private final AHAdMobInterstitialAd interstitialAd = new AHAdMobInterstitialAd();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void anInterstitialPastItsLimitIsClosed() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        TimeLimitConfig limit = new TimeLimitConfig(AdFormat.INTERSTITIAL);
        // The interstitial format gets one entry, the value 1 with an empty list; the test relies
        // only on the ad being closed once it passes, not on the unit of that value.
        limit.appendConfig(1, Collections.emptyList());
        host.start(true, new AHSdkConfiguration("test-key").setTimeLimitConfigs(Map.of(AdFormat.INTERSTITIAL, limit)));
        assertTrue(SdkHost.await(host.initialized::get));

        AtomicReference<InterstitialAd> loaded = new AtomicReference<>();
        AtomicBoolean dismissed = new AtomicBoolean();
        AtomicReference<AdIncidentInfo> incident = new AtomicReference<>();
        // The app's full-screen callback is attached when the ad loads, before show, so the
        // dismissal the SDK causes is heard.
        InterstitialAdLoadCallback appCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        dismissed.set(true);
                    }
                });
                loaded.set(ad);
            }
        };
        // addInterstitial returns the SDK's own load callback, and that callback, not appCallback,
        // is what goes to load; the app's onAdLoaded runs only because the SDK passes the load on.
        Object sdkCallback = AppHarbr.addInterstitial(AdSdk.ADMOB, interstitialAd, appCallback, incident::set);
        InterstitialAd.load("interstitial-unit", "<html><body>Ad</body></html>",
                new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", Collections.emptyList()),
                (InterstitialAdLoadCallback) sdkCallback);
        assertTrue(SdkHost.await(() -> loaded.get() != null));

        loaded.get().show(app);
        // Robolectric records started activities instead of launching them, so the intent that
        // show() fired is taken from the app activity and built into the AdActivity by hand,
        // giving the SDK a live activity to close.
        AdActivity adActivity = Robolectric.buildActivity(AdActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        // The dismissal is awaited first, and once it is heard the ad activity must already be
        // finishing.
        assertTrue(SdkHost.await(dismissed::get));
        assertTrue(adActivity.isFinishing());
        assertTrue(SdkHost.await(() -> incident.get() != null));
        // Exactly one reason is expected, and a close caused by the time limit is reported as a
        // forced close, not as a content reason.
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD}, incident.get().getBlockReasons());
    }
}
