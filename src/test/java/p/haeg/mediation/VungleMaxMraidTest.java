/*
 * Checks that a Vungle MRAID interstitial, mediated through a MAX interstitial, is blocked once
 * its page appears in Vungle's activity. The SDK host must be initialized before the MAX ad is
 * registered. The Vungle ad is loaded and handed to MAX, and its start calls MAX's show, so the
 * app's listener hears both the load and the display. The app must hear the load before Vungle's
 * show starts the activity, whose page is answered until the result is BLOCKED.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.vungle.ads.BaseAd;
import com.vungle.ads.BaseAdListener;
import com.vungle.ads.internal.ui.VungleActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A Vungle MRAID interstitial served inside MAX: its page is checked in Vungle's activity once it shows
 * (the activity appearing and MAX's display both run scripts in the page); the app's MAX listener still
 * hears the ad.
 */
@RunWith(RobolectricTestRunner.class)
public class VungleMaxMraidTest {

    private final SdkHost host = new SdkHost();
    /**
     * Answers the scripts the SDK runs in the ad's page; answerUntilBlocked returns the result
     * string compared below.
     */
    private final PageStandIn page = new PageStandIn();
    /**
     * Incidents passed to the callback given at registration, in arrival order, so index 0 is this
     * ad's.
     */
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();
    private final List<String> appHeard = new CopyOnWriteArrayList<>();

    /**
     * Runs after the test whether it passes or fails, so the host is stopped either way.
     */
    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void vungleMraidInsideMaxIsBlockedInVunglesActivity() throws Exception {
        // Only the source of Vungle's show; the started intent is read back from this activity's
        // shadow.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));
        MaxInterstitialAd max = new MaxInterstitialAd("max-vungle-mraid");
        // The object returned by registration becomes MAX's listener, so MAX's events reach the
        // app's listener through it.
        max.setListener((MaxAdListener) AppHarbr.addInterstitial(AdSdk.MAX, max, new MaxAdListener() {
            public void onAdLoaded(MaxAd ad) { appHeard.add("loaded"); }
            public void onAdDisplayed(MaxAd ad) { appHeard.add("shown"); }
            public void onAdHidden(MaxAd ad) { }
            public void onAdClicked(MaxAd ad) { }
            public void onAdLoadFailed(String adUnitId, MaxError error) { }
            public void onAdDisplayFailed(MaxAd ad, MaxError error) { }
        }, blocked::add));

        // Vungle's ad, as MAX's Vungle adapter holds it: its show reaches MAX as the ad's display.
        BaseAd vungle = new BaseAd("vungle-mraid");
        vungle.setListener(new BaseAdListener() {
            public void onAdLoaded(BaseAd ad) { }
            // Stands in for MAX's Vungle adapter: without this call MAX never displays, and
            // "shown" is never heard.
            public void onAdStart(BaseAd ad) { max.show(); }
            public void onAdClicked(BaseAd ad) { }
            public void onAdEnd(BaseAd ad) { }
        });
        vungle.load(VungleAdsTest.MARKUP);
        // The mediated ad names Vungle as its network and carries the loaded Vungle ad.
        max.loadMediated(new MaxAd(max.adUnitId, "Vungle", vungle));
        assertTrue(SdkHost.await(() -> appHeard.contains("loaded")));

        // The page passed here answers scripts, including those that MAX's display runs through
        // onAdStart.
        vungle.show(activity, page.answeringPage(activity));
        // Builds the activity that show requested; setup drives its lifecycle, which runs scripts
        // in the page.
        VungleActivity shown = Robolectric.buildActivity(VungleActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("BLOCKED", page.answerUntilBlocked(shown.getWindow().getDecorView(), max, AdFormat.INTERSTITIAL));
        // Each poll advances the main looper by 100 ms, so an incident posted with a delay still
        // arrives; exactly one is expected.
        assertTrue(SdkHost.await(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return blocked.size() == 1; }));
        assertArrayEquals(VungleAdsTest.ADULT, blocked.get(0).getBlockReasons());
        assertTrue(appHeard.contains("shown"));
    }
}
