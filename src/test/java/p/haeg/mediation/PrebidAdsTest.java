/*
 * Drives Prebid banner, interstitial, rewarded and native ads through the AppHarbr facade on a
 * started SdkHost. It checks which network handler the SDK picks for MRAID versus VAST markup,
 * that each ad ends BLOCKED, and that the app's own load callbacks still fire. The load,
 * interstitial and rewarded helpers register the ad, install the listener the SDK returns, then
 * feed the creative into a fresh page, keeping that page in `page` for the next blocking check.
 * Incidents and load messages build up across the single test, so every expected count depends on
 * the order of the steps.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prebid.mobile.PrebidNativeAd;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.BannerView;
import org.prebid.mobile.api.rendering.InterstitialAdUnit;
import org.prebid.mobile.api.rendering.RewardedAdUnit;
import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener;
import org.prebid.mobile.api.rendering.listeners.RewardedAdUnitListener;
import org.prebid.mobile.api.rendering.listeners.BannerViewListener;
import org.prebid.mobile.rendering.bidding.interfaces.BannerEventHandler;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Prebid ads from the facade: the SDK picks the handler for the winning bid's markup (MRAID: web view
 * session; VAST: VAST session) from the backend's adapter config, blocks a bad ad with the bid's creative
 * id, and the app hears each load.
 */
@RunWith(RobolectricTestRunner.class)
public class PrebidAdsTest {

    /**
     * A creative whose script is served from bad-ads.example; it is rendered in a WebView page.
     */
    static final String MRAID = "<html><body><script src=\"https://bad-ads.example/ad.js\"></script></body></html>";
    /**
     * An inline VAST 3.0 ad whose only media file is on bad-ads.example; the last step swaps that
     * host for report-only.example.
     */
    static final String VAST = "<?xml version=\"1.0\"?><VAST version=\"3.0\"><Ad><InLine><Creatives><Creative><Linear>"
            + "<MediaFiles><MediaFile>https://bad-ads.example/v.mp4</MediaFile></MediaFiles></Linear></Creative>"
            + "</Creatives></InLine></Ad></VAST>";

    /** The app's GAM event handler, as Prebid's keeps it: the GAM unit id, and no embedded GAM banner. */
    static class GamHandler implements BannerEventHandler {
        String gamAdUnitId = "/123/banner";
        /**
         * Stays null.
         */
        Object embeddedBanner;
    }

    private final SdkHost host = new SdkHost();
    /**
     * Copy-on-write lists let the await polls read while callbacks append, whatever thread those
     * run on.
     */
    private final List<String> app = new CopyOnWriteArrayList<>();
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();
    private final PageStandIn pages = new PageStandIn();
    /** The page the last ad rendered its creative in. */
    private WebView page;

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void eachMarkupGetsItsSessionAndABadAdIsBlocked() throws Exception {
        host.start(true);
        // Ads are added only after initialization has finished.
        assertTrue(SdkHost.await(host.initialized::get));

        BannerView mraid = new BannerView("mraid", 320, 50, new GamHandler());
        assertEquals(PrebidBannerAdapter3.class, handlerFor(load(mraid, MRAID)).getClass());
        assertEquals("BLOCKED", pages.answerUntilBlocked(page, mraid, AdFormat.BANNER));
        BannerView vast = new BannerView("vast", 320, 50, new GamHandler());
        assertEquals(PrebidBannerAdapter5.class, handlerFor(load(vast, VAST)).getClass());
        // Two incidents: the MRAID banner's and this VAST banner's.
        assertBlocked(vast, AdFormat.BANNER, 2);

        InterstitialAdUnit interstitial = new InterstitialAdUnit(RuntimeEnvironment.getApplication(), "mraid interstitial", null);
        assertEquals(PrebidInterstitialAdapter.class, handlerFor(interstitial(interstitial, MRAID)).getClass());
        assertEquals("BLOCKED", pages.answerUntilBlocked(page, interstitial, AdFormat.INTERSTITIAL));
        InterstitialAdUnit video = new InterstitialAdUnit(RuntimeEnvironment.getApplication(), "vast interstitial", null);
        assertEquals(PrebidInterstitialAdapter4.class, handlerFor(interstitial(video, VAST)).getClass());
        // Four incidents: the two banners plus the two interstitials.
        assertBlocked(video, AdFormat.INTERSTITIAL, 4);

        RewardedAdUnit rewarded = new RewardedAdUnit("rewarded", null);
        assertEquals(PrebidRewardedVastAdapter2.class, handlerFor(rewarded(rewarded, VAST)).getClass());
        assertBlocked(rewarded, AdFormat.REWARDED, 5);
        // Every ad was blocked, yet each app listener still heard its load, in load order.
        assertEquals(List.of("mraid loaded", "vast loaded", "mraid interstitial loaded", "vast interstitial loaded", "rewarded loaded"), app);
        // The i-th incident carries the creative id of the i-th ad's winning bid, so blocking
        // reports the bid's crid.
        assertEquals(Stream.of(mraid.getBidResponse(), vast.getBidResponse(), interstitial.getBidResponse(), video.getBidResponse(), rewarded.getBidResponse())
                .map(bid -> bid.getWinningBid().getCrid()).collect(Collectors.toList()), blocked.stream().map(AdIncidentInfo::getCreativeId).collect(Collectors.toList()));

        // A native ad: the app hands over its Prebid bid with the ad.
        PrebidNativeAd nativeAd = new PrebidNativeAd();
        // Native assets as JSON, with the icon on bad-ads.example.
        nativeAd.hostLoad("{\"title\":\"Buy\",\"iconUrl\":\"https://bad-ads.example/icon.png\"}");
        // The Prebid object is the native ad itself for any format and unit; Amazon and Nimbus
        // supply nothing.
        AppHarbr.addNativeAd(AdSdk.PREBID, nativeAd, null, blocked::add, new InAppBidding() {
            public Object getPrebidObject(AdFormat adFormat, String mediationAdUnitId) { return nativeAd; }
            public Object getAmazonObject(AdFormat adFormat, String mediationAdUnitId) { return null; }
            public Object getNimbusObject(AdFormat adFormat, String mediationAdUnitId) { return null; }
        });
        assertBlocked(nativeAd, AdFormat.NATIVE, 6);
        // Index 5 is the sixth incident, the native ad's.
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(5).getBlockReasons());

        // A VAST interstitial whose media file is on a report-only domain is reported, and the backend gets the report (b=false).
        InterstitialAdUnit reported = new InterstitialAdUnit(RuntimeEnvironment.getApplication(), "reported interstitial", null);
        // Same VAST, but its media file host is now report-only.example.
        interstitial(reported, VAST.replace("bad-ads.example", "report-only.example"));
        // This ad is only reported, so its state becomes REPORTED, not BLOCKED.
        assertTrue(SdkHost.await(() -> AppHarbr.getResult(reported, AdFormat.INTERSTITIAL).getAdStateResult() == AdStateResult.REPORTED));
        // The backend's report names the domain in the bdmn parameter and ends with b=false.
        assertTrue("no report", SdkHost.await(() -> host.backend.received("/api/report").stream()
                .anyMatch(r -> r.body.contains("&bdmn=report-only.example&") && r.body.endsWith("&b=false"))));
    }

    /** The ad is blocked and the app's listener, 800 ms later for a full-screen ad, hears its incident. */
    private void assertBlocked(Object ad, AdFormat format, int incidents) throws InterruptedException {
        // Waits first for the ad's state, which is set before the listener hears the incident.
        assertTrue(SdkHost.await(() -> AppHarbr.getResult(ad, format).getAdStateResult() == AdStateResult.BLOCKED));
        // Advances the main looper 1 s, past the 800 ms delay of a full-screen incident.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Requires exactly `incidents` entries, so a stray or duplicate incident also fails.
        assertTrue(SdkHost.await(() -> blocked.size() == incidents));
    }

    private Object load(BannerView banner, String creative) {
        // The config id names the app's messages, e.g. "mraid loaded".
        String name = banner.configId;
        // The app listener is set on the banner itself, because addBanner below is given null as
        // its listener.
        banner.setBannerListener(new BannerViewListener() {
            public void onAdLoaded(BannerView v) { app.add(name + " loaded"); }
            public void onAdDisplayed(BannerView v) { }
            public void onAdFailed(BannerView v, AdException e) { app.add(name + " failed"); }
            public void onAdClicked(BannerView v) { }
            public void onAdClosed(BannerView v) { }
        });
        Object internalListener = AppHarbr.addBanner(AdSdk.PREBID, banner, null, blocked::add);
        // Stores the page in the field before loading, so the following answerUntilBlocked gets
        // this ad's page.
        banner.hostLoad(creative, page = pages.answeringPage(RuntimeEnvironment.getApplication()));
        return internalListener;
    }

    private Object interstitial(InterstitialAdUnit unit, String creative) {
        String name = unit.configId;
        // Unlike the banner, the app listener goes to the SDK, which hands back its own listener.
        Object internalListener = AppHarbr.addInterstitial(AdSdk.PREBID, unit, new InterstitialAdUnitListener() {
            public void onAdLoaded(InterstitialAdUnit u) { app.add(name + " loaded"); }
            public void onAdDisplayed(InterstitialAdUnit u) { }
            public void onAdFailed(InterstitialAdUnit u, AdException e) { app.add(name + " failed"); }
            public void onAdClicked(InterstitialAdUnit u) { }
            public void onAdClosed(InterstitialAdUnit u) { }
        }, blocked::add);
        // Installing the SDK's listener on the unit is what routes load events to the SDK and on
        // to the app listener; the cast throws if the SDK returns another type.
        unit.setInterstitialAdUnitListener((InterstitialAdUnitListener) internalListener);
        unit.hostLoad(creative, page = pages.answeringPage(RuntimeEnvironment.getApplication()));
        return internalListener;
    }

    private Object rewarded(RewardedAdUnit unit, String creative) {
        Object internalListener = AppHarbr.addRewardedAd(AdSdk.PREBID, unit, new RewardedAdUnitListener() {
            // Fixed messages, since this helper is used for one rewarded ad only.
            public void onAdLoaded(RewardedAdUnit u) { app.add("rewarded loaded"); }
            public void onAdDisplayed(RewardedAdUnit u) { }
            public void onAdFailed(RewardedAdUnit u, AdException e) { app.add("rewarded failed"); }
            public void onAdClicked(RewardedAdUnit u) { }
            public void onAdClosed(RewardedAdUnit u) { }
            public void onUserEarnedReward(RewardedAdUnit u) { }
        }, blocked::add);
        // Same wiring as the interstitial: the unit reports to the SDK's listener.
        unit.setRewardedAdUnitListener((RewardedAdUnitListener) internalListener);
        unit.hostLoad(creative, page = pages.answeringPage(RuntimeEnvironment.getApplication()));
        return internalListener;
    }

    /** The network handler of the holder behind the listener the SDK put on the banner. */
    private static Object handlerFor(Object internalListener) throws Exception {
        // this$0 is the field in which a non-static inner class keeps its enclosing instance; the
        // lookup throws NoSuchFieldException if the listener is not such an inner class.
        java.lang.reflect.Field holder = internalListener.getClass().getDeclaredField("this$0");
        // The field is not public, so reflection must open it.
        holder.setAccessible(true);
        // The enclosing instance must be a BaseAdHolder, whose adNetworkHandler is the handler
        // chosen for the markup.
        return ((BaseAdHolder<?>) holder.get(internalListener)).adNetworkHandler;
    }
}
