/*
 * Checks that an interstitial's time limit does not run while the AdActivity showing it is
 * stopped. The SDK starts with a limit for the interstitial format only, and the ad loads through
 * the SDK's callback and is shown. Its AdActivity is driven through pause and stop; no dismissal
 * may arrive during a full await, and one must arrive after restart and resume.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.configuration.TimeLimitConfig;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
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
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** The time limit waits while the ad's Activity is stopped and runs on when it resumes. */
@RunWith(RobolectricTestRunner.class)
public class TimeLimitPauseTest {

    private final SdkHost host = new SdkHost();
    /** The app keeps its ad; the SDK holds it only weakly. */
    private final AHAdMobInterstitialAd interstitialAd = new AHAdMobInterstitialAd();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void aStoppedAdActivityPausesTheTimer() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        TimeLimitConfig limit = new TimeLimitConfig(AdFormat.INTERSTITIAL);
        limit.appendConfig(1, Collections.emptyList());
        host.start(true, new AHSdkConfiguration("test-key").setTimeLimitConfigs(Map.of(AdFormat.INTERSTITIAL, limit)));
        assertTrue(SdkHost.await(host.initialized::get));

        AtomicReference<InterstitialAd> loaded = new AtomicReference<>();
        AtomicBoolean dismissed = new AtomicBoolean();
        InterstitialAdLoadCallback appCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // The full-screen callback is attached before loaded is set, so it is in place
                // before the test can show the ad and the dismissal cannot be missed.
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        dismissed.set(true);
                    }
                });
                loaded.set(ad);
            }
        };
        Object sdkCallback = AppHarbr.addInterstitial(AdSdk.ADMOB, interstitialAd, appCallback, null);
        InterstitialAd.load("interstitial-unit", "<html><body>Ad</body></html>",
                new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", Collections.emptyList()),
                (InterstitialAdLoadCallback) sdkCallback);
        assertTrue(SdkHost.await(() -> loaded.get() != null));

        loaded.get().show(app);
        // The controller is kept, not just the activity, so its lifecycle can be driven below.
        ActivityController<AdActivity> adActivity = Robolectric.buildActivity(AdActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Pause comes before stop, as in the Android lifecycle; the activity is left stopped.
        adActivity.pause().stop();

        // Passing means the condition stayed false through all 200 rounds, about twenty seconds of
        // idling the looper and sleeping, with no dismissal.
        assertFalse(SdkHost.await(dismissed::get));
        // Restart then resume is the lifecycle path back from stopped; the next await expects the
        // timer to run on and dismiss the ad.
        adActivity.restart().resume();
        assertTrue(SdkHost.await(dismissed::get));
    }
}
