/*
 * Hands Pangle ads of each format to the facade and asserts that creatives reaching
 * bad-ads.example end BLOCKED. The interstitial and rewarded ads get the facade's returned
 * listener as their load listener, so the app's listener hears the load only through the SDK. The
 * interstitial's incident is awaited after the show, with the main looper advanced so a delayed
 * incident is counted. Native is registered already loaded with no listener. The banner's WebView
 * answers its location itself, and PageStandIn answers the rest.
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
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Pangle ads handed to the facade: a creative that a block rule names is blocked, and the app still hears its ad. */
@RunWith(RobolectricTestRunner.class)
public class PangleAdsTest {

    /**
     * One creative with a target_url on bad-ads.example and creative_id cr-1; it is shared by the
     * interstitial and rewarded ads.
     */
    static final String BAD = "{\"creatives\":[{\"target_url\":\"https://bad-ads.example/land\",\"creative_id\":\"cr-1\"}]}";

    private final SdkHost host = new SdkHost();
    /**
     * Appended by incident callbacks and polled by the test thread.
     */
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();
    private final List<String> appHeard = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void blocksPangleCreativesThatARuleNames() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        // The ad is created first, because the facade needs the object to wrap the listener and to
        // key its result.
        PAGInterstitialAd interstitial = new PAGInterstitialAd("pangle-inter");
        // hostLoad receives the facade's wrapper, so the response passes through the SDK before
        // onAdLoaded reaches the app.
        interstitial.hostLoad(BAD, (PAGInterstitialAdLoadListener) AppHarbr.addInterstitial(AdSdk.PANGLE, interstitial,
                new PAGInterstitialAdLoadListener() {
                    @Override public void onAdLoaded(PAGInterstitialAd ad) { appHeard.add("interstitial loaded"); }
                    @Override public void onError(int code, String message) { }
                }, blocked::add));
        // The load must reach the app even though the creative is bad.
        assertTrue(SdkHost.await(() -> appHeard.contains("interstitial loaded")));
        interstitial.hostShow();
        // The wait's result is not asserted; the exact count checked after the clock advance
        // decides.
        SdkHost.await(() -> !blocked.isEmpty());
        // Advances the main looper's clock by a second, so an incident posted with a delay lands
        // before counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Exactly one incident means the load and the show together reported it once.
        assertEquals(1, blocked.size());
        // The single reason is ADULT_CONTENT.
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(0).getBlockReasons());
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getResult(interstitial, AdFormat.INTERSTITIAL).getAdStateResult());

        PAGRewardedAd rewarded = new PAGRewardedAd("pangle-rewarded", new PAGRewardItem(1, "coin"));
        rewarded.hostLoad(BAD, (PAGRewardedAdLoadListener) AppHarbr.addRewardedAd(AdSdk.PANGLE, rewarded,
                new PAGRewardedAdLoadListener() {
                    @Override public void onAdLoaded(PAGRewardedAd ad) { appHeard.add("rewarded loaded"); }
                    @Override public void onError(int code, String message) { }
                }, blocked::add));
        // Blocked, yet the app's listener still heard the load; there is no show here.
        assertTrue(SdkHost.await(() -> AppHarbr.getResult(rewarded, AdFormat.REWARDED).getAdStateResult() == AdStateResult.BLOCKED
                && appHeard.contains("rewarded loaded")));

        // Native: the ad's response JSON, with its landing page.
        PAGNativeAd nativeAd = new PAGNativeAd("pangle-native");
        // The icon is on cdn.example and only the link is on bad-ads.example, so the landing page
        // is what gets this native ad blocked.
        nativeAd.hostLoad("{\"title\":\"Buy\",\"icon\":\"https://cdn.example/i.png\",\"link\":\"https://bad-ads.example/land\"}");
        // Registered after loading and with no app listener (null).
        AppHarbr.addNativeAd(AdSdk.PANGLE, nativeAd, null, blocked::add);
        assertTrue(SdkHost.await(() -> AppHarbr.getResult(nativeAd, AdFormat.NATIVE).getAdStateResult() == AdStateResult.BLOCKED));

        // Banner: a page in a WebView, checked by its links. The page answers its location at once (the
        // page stand-in answers only the latest script, and the check asks for the entries again after it).
        PAGBannerAd banner = new PAGBannerAd("pangle-banner", PageStandIn.locationPage(RuntimeEnvironment.getApplication()));
        // The facade's banner wrapper is the load listener, so the app hears the load through the
        // SDK.
        banner.hostLoad("<html><body><a href=\"https://bad-ads.example/x\">Buy</a></body></html>",
                (PAGBannerAdLoadListener) AppHarbr.addBanner(AdSdk.PANGLE, banner, new PAGBannerAdLoadListener() {
                    @Override public void onAdLoaded(PAGBannerAd ad) { appHeard.add("banner loaded"); }
                    @Override public void onError(int code, String message) { }
                }, blocked::add));
        // The banner view is searched for the WebView to answer, while the banner ad keys the
        // result.
        assertEquals("BLOCKED", new PageStandIn().answerUntilBlocked(banner.getBannerView(), banner, AdFormat.BANNER));
        // A blocked banner still delivered its load to the app.
        assertTrue(appHeard.contains("banner loaded"));
    }
}
