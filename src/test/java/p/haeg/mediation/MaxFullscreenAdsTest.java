/*
 * Loads a MAX interstitial and then a rewarded ad, each with a video response whose zone is its
 * own ad unit, through the listeners that addInterstitial and addRewardedAd return. After each
 * load is heard, the test idles the main looper past the incident delay. It then checks the
 * running incident count, 1 and then 2, and that the ad's result is blocked. Finally the rewarded
 * ad is shown and rewarded, and the app's listener must still hear displayed and rewarded.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * MAX interstitial and rewarded ads handed to the facade, served by AppLovin: a video ad's response
 * JSON (the zone of the ad unit) is checked when it loads.
 */
@RunWith(RobolectricTestRunner.class)
public class MaxFullscreenAdsTest {

    private final SdkHost host = new SdkHost();
    /**
     * One listener type serves both ads, so "loaded" appears twice over the test.
     */
    private final List<String> app = new CopyOnWriteArrayList<>();
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void aBadVideoIsBlockedAtLoadAndTheAppListenersStillWork() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        MaxInterstitialAd interstitial = new MaxInterstitialAd("max-inter");
        interstitial.setListener((MaxAdListener) AppHarbr.addInterstitial(AdSdk.MAX, interstitial, appListener(), blocked::add));
        // The zone id matches the ad unit id.
        interstitial.load(video("max-inter"));
        assertTrue(SdkHost.await(() -> app.contains("loaded")));
        // The load is heard before the incident, which waits on the looper delay.
        incidentDelayPasses();
        // Exactly one after idling: the interstitial's load gave a single incident.
        assertEquals(1, blocked.size());
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(0).getBlockReasons());
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getResult(interstitial, AdFormat.INTERSTITIAL).getAdStateResult());

        MaxRewardedAd rewarded = new MaxRewardedAd("max-rewarded");
        rewarded.setListener((MaxRewardedAdListener) AppHarbr.addRewardedAd(AdSdk.MAX, rewarded, appListener(), blocked::add));
        rewarded.load(video("max-rewarded"));
        // Counts "loaded" words because the interstitial has already added one.
        assertTrue(SdkHost.await(() -> app.stream().filter("loaded"::equals).count() == 2));
        incidentDelayPasses();
        assertEquals(2, blocked.size());
        // AppLovin is the network named because the response names no other.
        assertEquals(AdSdk.APPLOVIN, blocked.get(1).getAdNetwork());
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getResult(rewarded, AdFormat.REWARDED).getAdStateResult());
        // show and reward run after the block, and the app must still hear both.
        rewarded.show();
        rewarded.reward();
        assertTrue(app.containsAll(List.of("displayed", "rewarded")));
    }

    /**
     * The zone is placed into the JSON without escaping, so it must not contain quotes or
     * backslashes.
     */
    private static String video(String zone) {
        return "{\"zone_id\":\"" + zone + "\",\"ads\":[{\"ad_id\":\"1\",\"video\":\"https://bad-ads.example/v.mp4\"}]}";
    }

    /** A full-screen ad's incident reaches the app 800 ms later, on the main looper's clock. */
    private static void incidentDelayPasses() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * MaxRewardedAdListener extends MaxAdListener, so the interstitial can take this listener too.
     */
    private MaxRewardedAdListener appListener() {
        return new MaxRewardedAdListener() {
            public void onUserRewarded(MaxAd ad, MaxReward reward) { app.add("rewarded"); }
            public void onAdLoaded(MaxAd ad) { app.add("loaded"); }
            public void onAdDisplayed(MaxAd ad) { app.add("displayed"); }
            public void onAdHidden(MaxAd ad) { app.add("hidden"); }
            public void onAdClicked(MaxAd ad) { app.add("clicked"); }
            public void onAdLoadFailed(String adUnitId, MaxError error) { app.add("failed"); }
            public void onAdDisplayFailed(MaxAd ad, MaxError error) { app.add("display failed"); }
        };
    }
}
