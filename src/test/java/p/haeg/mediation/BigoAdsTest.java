/*
 * Wraps Bigo's ads in MAX ad objects with networkName set to Bigo, then walks five cases in turn.
 * An interstitial and a banner are blocked from their Bigo page, a native ad from Bigo's assets,
 * and a rewarded ad from its VAST at load. A second rewarded ad is blocked from its page inside
 * Bigo's AdActivity once shown. blocked and appHeard are shared across the steps, so later counts
 * include earlier incidents. The app's callbacks are recorded as strings to check that the SDK
 * passes them on.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNativeAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sg.bigo.ads.api.AdActivity;
import sg.bigo.ads.api.BannerAd;
import sg.bigo.ads.api.InterstitialAd;
import sg.bigo.ads.api.NativeAd;
import sg.bigo.ads.api.RewardVideoAd;

/**
 * Bigo ads served inside MAX: the SDK finds Bigo's ad in MAX's and checks its page or its assets; a rewarded
 * ad's VAST at load, or its page in Bigo's ad activity once it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class BigoAdsTest {

    /**
     * Markup whose only link points at bad-ads.example, which the assertions expect to be blocked
     * as ADULT_CONTENT.
     */
    static final String BAD = "<html><body><a href=\"https://bad-ads.example/x\">Buy</a></body></html>";

    /** MAX's loaded ad as its Bigo adapter leaves it: the network's own ad inside. */
    static class ServedByBigo extends MaxAd {
        /**
         * Holds any of Bigo's ad types: InterstitialAd, BannerAd, NativeAd or RewardVideoAd.
         */
        final Object adapterAd;

        ServedByBigo(String adUnitId, Object adapterAd) {
            super(adUnitId, null);
            this.adapterAd = adapterAd;
            networkName = "Bigo";
        }

        @Override
        public String getNetworkPlacement() {
            return "bigo-placement";
        }
    }

    private final SdkHost host = new SdkHost();
    /**
     * One list for all steps, so the counts 1, 2, 4 and before + 1 include every earlier incident.
     */
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();
    /**
     * Records what reaches the app's listeners; RewardedApp adds each ad unit id, so the two
     * rewarded ads can be told apart.
     */
    private final List<String> appHeard = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void blocksBigoPagesThatARuleNames() throws Exception {
        // The app's activity; Bigo's rewarded show starts AdActivity from it later.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        // Interstitial: Bigo's page, found in the ad once MAX reports it loaded.
        InterstitialAd bigoInterstitial = new InterstitialAd("bigo-cr-1");
        bigoInterstitial.hostLoad(BAD, PageStandIn.locationPage(RuntimeEnvironment.getApplication()));
        MaxInterstitialAd interstitial = new MaxInterstitialAd("max-inter");
        // The wrapper becomes the MAX ad's listener, so calls through interstitial.listener reach
        // the SDK before the app's listener.
        interstitial.setListener((MaxAdListener) AppHarbr.addInterstitial(AdSdk.MAX, interstitial, new MaxAdListener() {
            public void onAdLoaded(MaxAd ad) { appHeard.add("interstitial loaded"); }
            public void onAdDisplayed(MaxAd ad) { appHeard.add("interstitial shown"); }
            public void onAdHidden(MaxAd ad) { }
            public void onAdClicked(MaxAd ad) { }
            public void onAdLoadFailed(String adUnitId, MaxError error) { }
            public void onAdDisplayFailed(MaxAd ad, MaxError error) { }
        }, blocked::add));
        // The ad is stored on the MAX object before the load is reported.
        interstitial.ad = new ServedByBigo("max-inter", bigoInterstitial);
        interstitial.listener.onAdLoaded(interstitial.ad);
        assertTrue(SdkHost.await(() -> appHeard.contains("interstitial loaded")));
        // The ad is shown before its page is answered; the verdict below comes only after the
        // show.
        interstitial.show();
        assertEquals("BLOCKED", new PageStandIn().answerUntilBlocked(bigoInterstitial.page, interstitial, AdFormat.INTERSTITIAL));
        // Both the incident and the app's shown callback must arrive.
        assertTrue(SdkHost.await(() -> blocked.size() == 1 && appHeard.contains("interstitial shown")));
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(0).getBlockReasons());

        // Banner: the same, inside MAX's banner view.
        BannerAd bigoBanner = new BannerAd("bigo-cr-2");
        bigoBanner.hostLoad(BAD, PageStandIn.locationPage(RuntimeEnvironment.getApplication()));
        MaxAdView banner = new MaxAdView("max-banner", RuntimeEnvironment.getApplication());
        banner.setListener((MaxAdViewAdListener) AppHarbr.addBanner(AdSdk.MAX, banner, null, blocked::add));
        // The load is reported through the banner's inner listener, as MAX's view would report it.
        banner.impl.adListener.onAdLoaded(new ServedByBigo("max-banner", bigoBanner));
        assertEquals("BLOCKED", new PageStandIn().answerUntilBlocked(bigoBanner.page, banner, AdFormat.BANNER));
        // Two incidents so far: the interstitial's and the banner's.
        assertTrue(SdkHost.await(() -> blocked.size() == 2));

        // Native: Bigo's assets, with its landing page.
        NativeAd bigoNative = new NativeAd("bigo-cr-3");
        // Only the link field names the blocked host; the title and call to action are clean.
        bigoNative.hostLoad("{\"title\":\"Buy\",\"callToAction\":\"Install\",\"link\":\"https://bad-ads.example/land\"}");
        MaxAd nativeAd = new ServedByBigo("max-native", bigoNative);
        nativeAd.nativeAd = new MaxNativeAd("{\"title\":\"Buy\"}");
        AppHarbr.addNativeAd(AdSdk.MAX, nativeAd, null, blocked::add);
        // The test waits on the result rather than the count; the native incident is counted at
        // the fourth-incident check below.
        assertTrue(SdkHost.await(() -> AppHarbr.getResult(nativeAd, AdFormat.NATIVE).getAdStateResult() == AdStateResult.BLOCKED));

        // Rewarded: Bigo's VAST, checked as MAX reports the ad loaded.
        RewardVideoAd bigoRewarded = new RewardVideoAd("bigo-cr-4");
        bigoRewarded.hostLoad(PrebidAdsTest.VAST);
        MaxRewardedAd rewarded = new MaxRewardedAd("max-rewarded");
        ((MaxRewardedAdListener) AppHarbr.addRewardedAd(AdSdk.MAX, rewarded, new RewardedApp(), blocked::add))
                .onAdLoaded(new ServedByBigo("max-rewarded", bigoRewarded));
        assertTrue(SdkHost.await(() -> AppHarbr.getResult(rewarded, AdFormat.REWARDED).getAdStateResult() == AdStateResult.BLOCKED));
        // Its incident reaches the app's listener (800 ms later, on the main looper's clock).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Four incidents: interstitial, banner, native and this rewarded ad; the app's load
        // callback must also have passed through.
        assertTrue(SdkHost.await(() -> blocked.size() == 4 && appHeard.contains("loaded max-rewarded")));
        // Index 3 holds the latest incident, the rewarded ad's.
        assertEquals(AdFormat.REWARDED, blocked.get(3).getAdFormat());

        // Rewarded with a page: checked in Bigo's ad activity once MAX reports it shown.
        RewardVideoAd bigoPage = new RewardVideoAd("bigo-cr-5");
        // Loaded with markup only, so there is no VAST to check at load and the page is checked on
        // display.
        bigoPage.hostLoad(BAD);
        MaxRewardedAd rewardedPage = new MaxRewardedAd("max-rewarded-2");
        rewardedPage.setListener((MaxRewardedAdListener) AppHarbr.addRewardedAd(AdSdk.MAX, rewardedPage, new RewardedApp(), blocked::add));
        rewardedPage.ad = new ServedByBigo("max-rewarded-2", bigoPage);
        rewardedPage.listener.onAdLoaded(rewardedPage.ad);
        assertTrue(SdkHost.await(() -> appHeard.contains("loaded max-rewarded-2")));
        // Counted here, so this step's check does not depend on the exact totals above.
        int before = blocked.size();
        bigoPage.hostShow(app, new PageStandIn().answeringPage(app));
        // Built from the intent the app's activity started, so its decor view holds Bigo's page.
        ActivityController<AdActivity> shown = Robolectric.buildActivity(AdActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        rewardedPage.show();
        // The whole decor view is answered, not a single WebView, because the page sits inside
        // AdActivity.
        assertEquals("BLOCKED", new PageStandIn().answerUntilBlocked(shown.get().getWindow().getDecorView(), rewardedPage, AdFormat.REWARDED));
        assertTrue(SdkHost.await(() -> blocked.size() == before + 1 && appHeard.contains("shown max-rewarded-2")));
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(before).getBlockReasons());
        shown.get().finish();
        // The activity is finished and run through its lifecycle, so it does not outlive the test.
        shown.pause().stop().destroy();
    }

    /**
     * A non-static inner class, so it can add to appHeard; it records the ad unit id with each
     * callback.
     */
    private class RewardedApp implements MaxRewardedAdListener {
        public void onUserRewarded(MaxAd ad, MaxReward reward) { }
        public void onAdLoaded(MaxAd ad) { appHeard.add("loaded " + ad.adUnitId); }
        public void onAdDisplayed(MaxAd ad) { appHeard.add("shown " + ad.adUnitId); }
        public void onAdHidden(MaxAd ad) { }
        public void onAdClicked(MaxAd ad) { }
        public void onAdLoadFailed(String adUnitId, MaxError error) { }
        public void onAdDisplayFailed(MaxAd ad, MaxError error) { }
    }
}
