/*
 * Checks Yandex interstitial, banner and rewarded ads whose creative links to a page a block rule
 * names. Each ad is loaded through hostLoad with the listener returned by registration, so the
 * app's listener still hears the load. The interstitial's result turns BLOCKED only after
 * hostShow, while the banner and both rewarded ads are blocked at load; one rewarded creative
 * carries a base64 VAST in its media asset. Incidents accumulate in a single list, so each later
 * check assumes the earlier counts. Empty creatives end in a failure that reaches each app
 * listener with the ad unit id.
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
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Yandex ads handed to the facade: a creative whose landing page a block rule names is blocked, and the app still hears its ad. */
@RunWith(RobolectricTestRunner.class)
public class YandexAdsTest {

    private final SdkHost host = new SdkHost();
    /**
     * Shared by all ads in order: indices 0 to 3 are the interstitial, banner, rewarded and VAST
     * rewarded incidents.
     */
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();
    /**
     * Tagged strings from the app's listeners; the checks look them up with contains.
     */
    private final List<String> appHeard = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void blocksDirectAdsWhoseLandingPageARuleNames() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        InterstitialAd interstitial = new InterstitialAd("yandex-inter");
        // Here the link sits under native.creative, while the banner and rewarded creatives below
        // use native.ads.
        interstitial.hostLoad("{\"native\":{\"creative\":[{\"id\":\"cr-1\",\"link\":{\"url\":\"https://bad-ads.example/land\"}}]}}",
                (InterstitialAdLoadListener) AppHarbr.addInterstitial(AdSdk.YANDEX, interstitial, new InterstitialAdLoadListener() {
                    @Override public void onAdLoaded(InterstitialAd ad) { appHeard.add("loaded"); }
                    @Override public void onAdFailedToLoad(AdRequestError error) { }
                }, blocked::add));
        // Waits for the load to pass through the registered listener before showing.
        assertTrue(SdkHost.await(() -> appHeard.contains("loaded")));
        interstitial.hostShow();
        // Polled, since the state turns BLOCKED only after the check that hostShow starts.
        assertTrue(SdkHost.await(() -> AppHarbr.getResult(interstitial, AdFormat.INTERSTITIAL).getAdStateResult() == AdStateResult.BLOCKED));
        // Not asserted: it only waits for the first incident, and the size assertion below does
        // the checking.
        SdkHost.await(() -> !blocked.isEmpty());
        // One more second on the main looper lets any delayed or repeated incident land, so a size
        // of 1 rules out a duplicate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, blocked.size());
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(0).getBlockReasons());

        // Banner: native JSON read from the view (JSON verifier, checked at load).
        BannerAdView banner = new BannerAdView("yandex-banner");
        banner.hostLoad("{\"native\":{\"ads\":[{\"assets\":[{\"name\":\"title\",\"value\":\"Win\"}],\"link\":{\"url\":\"https://bad-ads.example/land\"}}]}}",
                (BannerAdEventListener) AppHarbr.addBanner(AdSdk.YANDEX, banner, new BannerAdEventListener() {
                    @Override public void onAdLoaded() { appHeard.add("banner loaded"); }
                    @Override public void onAdFailedToLoad(AdRequestError error) { }
                    @Override public void onAdClicked() { }
                    @Override public void onLeftApplication() { }
                    @Override public void onReturnedToApplication() { }
                    @Override public void onImpression(ImpressionData data) { }
                }, blocked::add));
        // All three conditions are polled together; a size of 2 means the banner's incident
        // follows the interstitial's.
        assertTrue(SdkHost.await(() -> appHeard.contains("banner loaded") && blocked.size() == 2
                && AppHarbr.getResult(banner, AdFormat.BANNER).getAdStateResult() == AdStateResult.BLOCKED));
        assertEquals(AdFormat.BANNER, blocked.get(1).getAdFormat());

        // Rewarded: the campaign's JSON holds no VAST media, so it is checked as JSON at load.
        RewardedAdLoadListener appRewarded = new RewardedAdLoadListener() {
            // One listener serves both rewarded ads, so the ad unit id tells their loads apart.
            @Override public void onAdLoaded(RewardedAd ad) { appHeard.add("rewarded loaded " + ad.adUnitId); }
            @Override public void onAdFailedToLoad(AdRequestError error) { }
        };
        RewardedAd rewarded = new RewardedAd("yandex-rewarded", 5, "coins");
        // The id field of the ad, cr-2, is expected back as the incident's creative id.
        rewarded.hostLoad("{\"native\":{\"ads\":[{\"id\":\"cr-2\",\"assets\":[{\"name\":\"title\",\"value\":\"Win\"}],\"link\":{\"url\":\"https://bad-ads.example/land\"}}]}}",
                (RewardedAdLoadListener) AppHarbr.addRewardedAd(AdSdk.YANDEX, rewarded, appRewarded, blocked::add));
        assertTrue(SdkHost.await(() -> appHeard.contains("rewarded loaded yandex-rewarded")
                && AppHarbr.getResult(rewarded, AdFormat.REWARDED).getAdStateResult() == AdStateResult.BLOCKED));
        // Lets delayed deliveries land before the count is checked, so exactly three incidents
        // means none was added twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, blocked.size());
        assertEquals("cr-2", blocked.get(2).getCreativeId());

        // Rewarded whose media asset carries a VAST: checked as VAST.
        String vast = Base64.getEncoder().encodeToString(PrebidAdsTest.VAST.getBytes(StandardCharsets.UTF_8));
        RewardedAd video = new RewardedAd("yandex-video", 5, "coins");
        // The base64 VAST sits at assets[].value.media.vast, under an asset named media.
        video.hostLoad("{\"native\":{\"ads\":[{\"id\":\"cr-3\",\"assets\":[{\"name\":\"media\",\"value\":{\"media\":{\"vast\":\"" + vast + "\"}}}]}]}}",
                (RewardedAdLoadListener) AppHarbr.addRewardedAd(AdSdk.YANDEX, video, appRewarded, blocked::add));
        assertTrue(SdkHost.await(() -> appHeard.contains("rewarded loaded yandex-video")
                && AppHarbr.getResult(video, AdFormat.REWARDED).getAdStateResult() == AdStateResult.BLOCKED));
        // As before, the looper is idled so that a count of 4 checks for a single incident from
        // this ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, blocked.size());
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(3).getBlockReasons());

        // An empty creative: the stand-in reports no fill, and the app hears it through each holder.
        List<String> failed = new CopyOnWriteArrayList<>();
        InterstitialAd emptyInterstitial = new InterstitialAd("yandex-inter-2");
        // The failure callback's error carries the ad unit id, which identifies which ad failed.
        emptyInterstitial.hostLoad("", (InterstitialAdLoadListener) AppHarbr.addInterstitial(AdSdk.YANDEX, emptyInterstitial, new InterstitialAdLoadListener() {
            @Override public void onAdLoaded(InterstitialAd ad) { }
            @Override public void onAdFailedToLoad(AdRequestError error) { failed.add(error.getAdUnitId()); }
        }, blocked::add));
        BannerAdView emptyBanner = new BannerAdView("yandex-banner-2");
        emptyBanner.hostLoad("", (BannerAdEventListener) AppHarbr.addBanner(AdSdk.YANDEX, emptyBanner, new BannerAdEventListener() {
            @Override public void onAdLoaded() { }
            @Override public void onAdFailedToLoad(AdRequestError error) { failed.add(error.getAdUnitId()); }
            @Override public void onAdClicked() { }
            @Override public void onLeftApplication() { }
            @Override public void onReturnedToApplication() { }
            @Override public void onImpression(ImpressionData data) { }
        }, blocked::add));
        RewardedAd emptyRewarded = new RewardedAd("yandex-rewarded-2", 5, "coins");
        emptyRewarded.hostLoad("", (RewardedAdLoadListener) AppHarbr.addRewardedAd(AdSdk.YANDEX, emptyRewarded, new RewardedAdLoadListener() {
            @Override public void onAdLoaded(RewardedAd ad) { }
            @Override public void onAdFailedToLoad(AdRequestError error) { failed.add(error.getAdUnitId()); }
        }, blocked::add));
        // Compared in order with no waiting, so all three failures must already have arrived, in
        // the order the ads were loaded.
        assertEquals(List.of("yandex-inter-2", "yandex-banner-2", "yandex-rewarded-2"), failed);
    }
}
