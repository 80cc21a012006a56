package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sg.bigo.ads.api.BannerAd;
import sg.bigo.ads.api.InterstitialAd;
import sg.bigo.ads.api.NativeAd;
import sg.bigo.ads.api.RewardVideoAd;

/** Bigo ads served inside MAX: the SDK finds Bigo's ad in MAX's and checks its page or its assets. */
@RunWith(RobolectricTestRunner.class)
public class BigoAdsTest {

    static final String BAD = "<html><body><a href=\"https://bad-ads.example/x\">Buy</a></body></html>";

    /** MAX's loaded ad as its Bigo adapter leaves it: the network's own ad inside. */
    static class ServedByBigo extends MaxAd {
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
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();
    private final List<String> appHeard = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void blocksBigoPagesThatARuleNames() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        // Interstitial: Bigo's page, found in the ad once MAX reports it loaded.
        InterstitialAd bigoInterstitial = new InterstitialAd("bigo-cr-1");
        bigoInterstitial.hostLoad(BAD, PageStandIn.locationPage(RuntimeEnvironment.getApplication()));
        MaxInterstitialAd interstitial = new MaxInterstitialAd("max-inter");
        interstitial.setListener((MaxAdListener) AppHarbr.addInterstitial(AdSdk.MAX, interstitial, new MaxAdListener() {
            public void onAdLoaded(MaxAd ad) { appHeard.add("interstitial loaded"); }
            public void onAdDisplayed(MaxAd ad) { appHeard.add("interstitial shown"); }
            public void onAdHidden(MaxAd ad) { }
            public void onAdClicked(MaxAd ad) { }
            public void onAdLoadFailed(String adUnitId, MaxError error) { }
            public void onAdDisplayFailed(MaxAd ad, MaxError error) { }
        }, blocked::add));
        interstitial.ad = new ServedByBigo("max-inter", bigoInterstitial);
        interstitial.listener.onAdLoaded(interstitial.ad);
        assertTrue(SdkHost.await(() -> appHeard.contains("interstitial loaded")));
        interstitial.show();
        assertEquals("BLOCKED", new PageStandIn().answerUntilBlocked(bigoInterstitial.page, interstitial, AdFormat.INTERSTITIAL));
        assertTrue(SdkHost.await(() -> blocked.size() == 1 && appHeard.contains("interstitial shown")));
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(0).getBlockReasons());

        // Banner: the same, inside MAX's banner view.
        BannerAd bigoBanner = new BannerAd("bigo-cr-2");
        bigoBanner.hostLoad(BAD, PageStandIn.locationPage(RuntimeEnvironment.getApplication()));
        MaxAdView banner = new MaxAdView("max-banner", RuntimeEnvironment.getApplication());
        banner.setListener((MaxAdViewAdListener) AppHarbr.addBanner(AdSdk.MAX, banner, null, blocked::add));
        banner.impl.adListener.onAdLoaded(new ServedByBigo("max-banner", bigoBanner));
        assertEquals("BLOCKED", new PageStandIn().answerUntilBlocked(bigoBanner.page, banner, AdFormat.BANNER));
        assertTrue(SdkHost.await(() -> blocked.size() == 2));

        // Native: Bigo's assets, with its landing page.
        NativeAd bigoNative = new NativeAd("bigo-cr-3");
        bigoNative.hostLoad("{\"title\":\"Buy\",\"callToAction\":\"Install\",\"link\":\"https://bad-ads.example/land\"}");
        MaxAd nativeAd = new ServedByBigo("max-native", bigoNative);
        nativeAd.nativeAd = new MaxNativeAd("{\"title\":\"Buy\"}");
        AppHarbr.addNativeAd(AdSdk.MAX, nativeAd, null, blocked::add);
        assertTrue(SdkHost.await(() -> AppHarbr.getResult(nativeAd, AdFormat.NATIVE).getAdStateResult() == AdStateResult.BLOCKED));

        // Rewarded: Bigo's VAST, checked as MAX reports the ad loaded.
        RewardVideoAd bigoRewarded = new RewardVideoAd("bigo-cr-4");
        bigoRewarded.hostLoad(PrebidAdsTest.VAST);
        MaxRewardedAd rewarded = new MaxRewardedAd("max-rewarded");
        ((MaxRewardedAdListener) AppHarbr.addRewardedAd(AdSdk.MAX, rewarded, new MaxRewardedAdListener() {
            public void onUserRewarded(MaxAd ad, MaxReward reward) { }
            public void onAdLoaded(MaxAd ad) { }
            public void onAdDisplayed(MaxAd ad) { }
            public void onAdHidden(MaxAd ad) { }
            public void onAdClicked(MaxAd ad) { }
            public void onAdLoadFailed(String adUnitId, MaxError error) { }
            public void onAdDisplayFailed(MaxAd ad, MaxError error) { }
        }, blocked::add)).onAdLoaded(new ServedByBigo("max-rewarded", bigoRewarded));
        assertTrue(SdkHost.await(() -> AppHarbr.getResult(rewarded, AdFormat.REWARDED).getAdStateResult() == AdStateResult.BLOCKED));
    }
}
