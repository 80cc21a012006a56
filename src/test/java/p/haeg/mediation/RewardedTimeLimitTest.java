/*
 * Checks that a rewarded AdMob ad shown under a time limit for the rewarded format is finished by
 * the SDK and still pays. The SDK starts with that limit and an app-wide display listener is
 * registered. The ad then loads through the callback the SDK returns, so the app's own callback
 * hears the load. Showing it starts an AdActivity, and the test asserts that this activity
 * finishes, that the listener heard it, and that the reward lambda ran.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.configuration.TimeLimitConfig;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHRewardedAdDisplayListener;
import com.appharbr.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** A rewarded ad closed by the app's time limit before it pays still pays the app's reward listener; the app hears which Activity showed it. */
@RunWith(RobolectricTestRunner.class)
public class RewardedTimeLimitTest {

    /**
     * Adapter class name, used both as the response's mediation adapter and in its single adapter
     * response.
     */
    private static final String ADMOB = "com.google.ads.mediation.admob.AdMobAdapter";
    private final SdkHost host = new SdkHost();
    /** The app keeps its ad; the SDK holds it only weakly. */
    private final AHAdMobRewardedAd rewardedAd = new AHAdMobRewardedAd();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void aForceClosedRewardedAdStillPays() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        TimeLimitConfig limit = new TimeLimitConfig(AdFormat.REWARDED);
        limit.appendConfig(1, Collections.emptyList());
        // The map carries only the rewarded format's limit.
        host.start(true, new AHSdkConfiguration("test-key").setTimeLimitConfigs(Map.of(AdFormat.REWARDED, limit)));
        assertTrue(SdkHost.await(host.initialized::get));

        AtomicReference<Activity> shownBy = new AtomicReference<>();
        AppHarbr.setRewardedAdDisplayListener(new AHRewardedAdDisplayListener() {
            @Override
            public void onRewardedAdDisplayedByActivity(Activity activity, AdSdk adSdk, String placementId) {
                shownBy.set(activity);
            }

            @Override
            public void onRewardedAdDisplayedByDialog(Dialog dialog, AdSdk adSdk, String placementId) {
            }
        });
        AtomicReference<RewardedAd> loaded = new AtomicReference<>();
        RewardedAdLoadCallback appCallback = new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                loaded.set(ad);
            }
        };
        // Loading through the SDK's callback is the only route by which appCallback hears
        // onAdLoaded, since appCallback is never passed to load itself.
        Object sdkCallback = AppHarbr.addRewardedAd(AdSdk.ADMOB, rewardedAd, appCallback, null);
        RewardedAd.load("rewarded-unit", "<html><body>Ad</body></html>",
                new ResponseInfo(ADMOB, List.of(new AdapterResponseInfo(ADMOB, null, new Bundle()))),
                (RewardedAdLoadCallback) sdkCallback);
        assertTrue(SdkHost.await(() -> loaded.get() != null));

        AtomicBoolean rewarded = new AtomicBoolean();
        loaded.get().show(app, reward -> rewarded.set(true));
        // Robolectric only records the Intent that show starts, so the AdActivity is built from
        // that Intent and set up to run as the shown ad.
        AdActivity adActivity = Robolectric.buildActivity(AdActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        // Nothing in the test finishes the activity; await idles the main looper for up to twenty
        // seconds while the limit runs out.
        assertTrue(SdkHost.await(adActivity::isFinishing));
        // The listener must get the AdActivity that showed the ad, not the app's activity passed
        // to show.
        assertSame(adActivity, shownBy.get());
        // The reward still arrives although the ad was closed early.
        assertTrue(SdkHost.await(rewarded::get));
    }
}
