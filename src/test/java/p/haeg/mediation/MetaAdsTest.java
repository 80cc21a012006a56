/*
 * Hands Meta Audience Network ads of five kinds to the facade, with a creative that a block rule
 * names. The kinds are interstitial, rewarded, interstitial mediated by AdMob, native, native
 * banner and banner. Incidents go into blocked in the order the ads are handled, so each index
 * stands for one ad, zero for the interstitial up to five for the banner. Each check expects
 * ADULT_CONTENT and a BLOCKED result, while the app's own listener still hears its load callbacks.
 * Full-screen incidents come late on the main looper, so incidentDelayPasses idles it before each
 * of them is read, and the banner's page is driven by PageStandIn until it is blocked.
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
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.InterstitialAd;
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.facebook.ads.InterstitialAdExtendedListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.S2SRewardedVideoAdListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Meta Audience Network ads handed to the facade: a creative that a block rule names is blocked. */
@RunWith(RobolectricTestRunner.class)
public class MetaAdsTest {

    /**
     * JSON creative given to the full-screen ads here and to MetaMediatedRewardedTest.
     */
    static final String BAD = "{\"ct\":\"cr-1\",\"click\":\"https://bad-ads.example/land\"}";

    private final SdkHost host = new SdkHost();
    /**
     * Filled by blocked::add, one AdIncidentInfo per blocked ad; indexes later in the test depend
     * on this order.
     */
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();
    /**
     * Lines the app's own listeners record, showing which callbacks the facade passed on.
     */
    private final List<String> appHeard = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void blocksAMetaCreativeThatARuleNames() throws Exception {
        host.start(true);
        // No ad is handed to the facade until the host says it is initialized.
        assertTrue(SdkHost.await(host.initialized::get));

        InterstitialAd interstitial = new InterstitialAd("meta-inter");
        // The facade returns its own listener for the ad, which the test sets on the interstitial,
        // so Meta's callbacks reach the SDK first and the app's listener after it.
        interstitial.setListener((InterstitialAdExtendedListener) AppHarbr.addInterstitial(AdSdk.FACEBOOK, interstitial,
                new AppInterstitialListener(), blocked::add));
        interstitial.load(BAD);
        // Without idling the main looper, the delayed incident would not yet be in blocked and the
        // size check would fail.
        incidentDelayPasses();
        assertEquals(1, blocked.size());
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(0).getBlockReasons());
        // The verdict is looked up by the ad object and its format.
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getResult(interstitial, AdFormat.INTERSTITIAL).getAdStateResult());
        // Being blocked does not stop the app hearing that the ad loaded.
        assertTrue(appHeard.contains("interstitial loaded"));

        RewardedVideoAd rewarded = new RewardedVideoAd("meta-rewarded");
        rewarded.setListener((S2SRewardedVideoAdListener) AppHarbr.addRewardedAd(AdSdk.FACEBOOK, rewarded,
                new AppRewardedListener(), blocked::add));
        rewarded.load(BAD);
        incidentDelayPasses();
        // Index 1, because the interstitial's incident took index 0.
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(1).getBlockReasons());
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getResult(rewarded, AdFormat.REWARDED).getAdStateResult());
        // Completing the reward after the block still reaches the app as "rewarded".
        rewarded.reward();
        assertTrue(appHeard.containsAll(List.of("rewarded loaded", "rewarded")));

        // The same creative served by Meta inside AdMob's mediation: the factory picks Meta's handler.
        AHAdMobInterstitialAd mediated = new AHAdMobInterstitialAd();
        // AdMob's load is given a response naming Meta's mediation adapter class; the SDK picks
        // Meta's handler from it, so the incident at index 2 names FACEBOOK as its network.
        com.google.android.gms.ads.interstitial.InterstitialAd.load("admob-unit", BAD, new ResponseInfo("com.google.ads.mediation.facebook.FacebookMediationAdapter",
                new ArrayList<>()), (InterstitialAdLoadCallback) AppHarbr.addInterstitial(AdSdk.ADMOB, mediated,
                new InterstitialAdLoadCallback() {
                    @Override public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) { appHeard.add("admob loaded"); }
                }, blocked::add));
        // The await result is not asserted here; the assertion on the same condition follows
        // below.
        SdkHost.await(() -> appHeard.contains("admob loaded"));
        incidentDelayPasses();
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(2).getBlockReasons());
        assertEquals(AdSdk.FACEBOOK, blocked.get(2).getAdNetwork());
        assertTrue(appHeard.contains("admob loaded"));

        // Native and native banner ads: their assets are checked as JSON when the app hands them over.
        String badAssets = "{\"adHeadline\":\"Buy\",\"adIcon\":\"https://bad-ads.example/icon.png\"}";
        NativeAd nativeAd = new NativeAd("meta-native");
        nativeAd.load(badAssets);
        // No app listener is given; the verdict is already BLOCKED on the next line, while the
        // incident itself comes later.
        AppHarbr.addNativeAd(AdSdk.FACEBOOK, nativeAd, null, blocked::add);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getResult(nativeAd, AdFormat.NATIVE).getAdStateResult());
        NativeBannerAd nativeBanner = new NativeBannerAd("meta-native-banner");
        nativeBanner.load(badAssets);
        AppHarbr.addNativeAd(AdSdk.FACEBOOK, nativeBanner, null, blocked::add);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getResult(nativeBanner, AdFormat.NATIVE).getAdStateResult());
        // Indexes 3 and 4 are the native and native banner incidents; only the native banner's
        // reasons, at index 4, are checked.
        assertTrue(SdkHost.await(() -> blocked.size() == 5));
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(4).getBlockReasons());

        // Banner: the page is the WebView inside the banner view.
        AdView banner = new AdView(RuntimeEnvironment.getApplication(), "meta-banner");
        // Same wiring as the interstitial: the facade's returned listener sits between the banner
        // and the app's.
        banner.setListener((AdListener) AppHarbr.addBanner(AdSdk.FACEBOOK, banner, new AppBannerListener(), blocked::add));
        banner.load("<html><body><a href=\"https://bad-ads.example/land\">Buy</a></body></html>");
        // The banner view is both the page holder and the ad looked up; PageStandIn answers the
        // page until the result reads "BLOCKED".
        assertEquals("BLOCKED", new PageStandIn().answerUntilBlocked(banner, banner, AdFormat.BANNER));
        // The sixth incident, after the five before it.
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(5).getBlockReasons());
        assertTrue(appHeard.contains("banner loaded"));
    }

    /**
     * Records only the load callback, which the test checks after the block.
     */
    private class AppBannerListener implements AdListener {
        @Override public void onError(Ad ad, AdError error) { }
        @Override public void onAdLoaded(Ad ad) { appHeard.add("banner loaded"); }
        @Override public void onAdClicked(Ad ad) { }
        @Override public void onLoggingImpression(Ad ad) { }
    }

    /** A full-screen ad's incident reaches the app 800 ms later, on the main looper's clock. */
    private static void incidentDelayPasses() {
        // One second of main-looper time covers the 800 ms delay and runs every task due within
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Records load and video completion, the two callbacks the rewarded check expects to pass
     * through.
     */
    private class AppRewardedListener implements S2SRewardedVideoAdListener {
        @Override public void onRewardedVideoCompleted() { appHeard.add("rewarded"); }
        @Override public void onRewardedVideoClosed() { }
        @Override public void onRewardServerSuccess() { }
        @Override public void onRewardServerFailed() { }
        @Override public void onError(Ad ad, AdError error) { }
        @Override public void onAdLoaded(Ad ad) { appHeard.add("rewarded loaded"); }
        @Override public void onAdClicked(Ad ad) { }
        @Override public void onLoggingImpression(Ad ad) { }
    }

    /**
     * Records load and display; only the load line is asserted.
     */
    private class AppInterstitialListener implements InterstitialAdExtendedListener {
        @Override public void onInterstitialDisplayed(Ad ad) { appHeard.add("interstitial shown"); }
        @Override public void onInterstitialDismissed(Ad ad) { }
        @Override public void onInterstitialActivityDestroyed() { }
        @Override public void onRewardedAdCompleted() { }
        @Override public void onRewardedAdServerSucceeded() { }
        @Override public void onRewardedAdServerFailed() { }
        @Override public void onError(Ad ad, AdError error) { }
        @Override public void onAdLoaded(Ad ad) { appHeard.add("interstitial loaded"); }
        @Override public void onAdClicked(Ad ad) { }
        @Override public void onLoggingImpression(Ad ad) { }
    }
}
