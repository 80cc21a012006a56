/*
 * Wraps BidMachine's ads in MAX ad objects, as MAX's adapter leaves them, with networkName set to
 * BidMachine. Each format goes through the AppHarbr call for it, with incidents collected in
 * blocked. A native ad is blocked from BidMachine's own assets, even though MAX's are clean. For
 * banner, interstitial and rewarded MRAID ads, the wrapped listener is told the ad loaded and
 * PageStandIn answers the ad's WebView until the verdict is BLOCKED. A VAST interstitial is
 * blocked without a page. All five incidents must arrive in the order the creatives were added.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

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
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxNativeAd;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;

import io.bidmachine.BidMachineAd;
import io.bidmachine.nativead.NativeAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** BidMachine ads served inside MAX: the SDK finds BidMachine's ad in MAX's and checks its creative (native JSON, MRAID page, VAST). */
@RunWith(RobolectricTestRunner.class)
public class BidMachineAdsTest {

    /** MAX's loaded ad as its BidMachine adapter leaves it: the network's own ad inside. */
    static class ServedByBidMachine extends MaxAd {
        /**
         * Holds any of BidMachine's ad types, either NativeAd or Rendered below.
         */
        final Object adapterAd;

        ServedByBidMachine(String adUnitId, Object adapterAd) {
            super(adUnitId, null);
            this.adapterAd = adapterAd;
            // Set after super, since the field belongs to MaxAd; it names the network whose ad
            // sits inside.
            networkName = "BidMachine";
        }

        @Override
        public String getNetworkPlacement() {
            return "bm-placement";
        }
    }

    /** BidMachine's banner or full-screen ad as it keeps its markup: in its params and rendered in a WebView. */
    static class Rendered extends BidMachineAd<Object, Object, Object, Object, Object, Object> {
        /**
         * The WebView the SDK checks; PageStandIn answers its scripts during the test.
         */
        final WebView page = new WebView(RuntimeEnvironment.getApplication());
        final Map<String, String> params;

        Rendered(String creativeId, String creative) {
            super(creativeId);
            // The creative is given three ways: through hostLoad, as the adm param, and loaded
            // into the page.
            hostLoad(creative);
            params = Map.of("adm", creative);
            page.loadDataWithBaseURL(null, creative, "text/html", "utf-8", null);
        }
    }

    /**
     * The only link points at bad-ads.example, which the assertions expect to block as
     * ADULT_CONTENT.
     */
    static final String MRAID = "<html><body><a href=\"https://bad-ads.example/landing\">Buy</a></body></html>";

    private final SdkHost host = new SdkHost();
    private final PageStandIn pages = new PageStandIn();
    /**
     * A listener that does nothing, passed as the app's listener for full-screen ads; the banner
     * and native calls pass null.
     */
    private final MaxRewardedAdListener app = new MaxRewardedAdListener() {
        public void onUserRewarded(MaxAd ad, MaxReward reward) { }
        public void onAdLoaded(MaxAd ad) { }
        public void onAdDisplayed(MaxAd ad) { }
        public void onAdHidden(MaxAd ad) { }
        public void onAdClicked(MaxAd ad) { }
        public void onAdLoadFailed(String adUnitId, MaxError error) { }
        public void onAdDisplayFailed(MaxAd ad, MaxError error) { }
    };
    /**
     * Incidents are appended as they arrive, so the last assertion can check their order.
     */
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void aBadAdOfEachFormatIsBlocked() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        NativeAd bidMachine = new NativeAd("bm-cr-1");
        bidMachine.hostLoad("{\"title\":\"Buy\",\"icon\":\"https://bad-ads.example/icon.png\"}");
        // MAX's own assets are clean: only BidMachine's ad names the blocked host.
        MaxAd ad = new ServedByBidMachine("max-native", bidMachine);
        // MAX's asset has only a title, so the block must come from the icon URL in BidMachine's
        // ad.
        ad.nativeAd = new MaxNativeAd("{\"title\":\"Buy\"}");
        AppHarbr.addNativeAd(AdSdk.MAX, ad, null, blocked::add);
        assertTrue(SdkHost.await(() -> blocked.size() == 1));
        // Exactly one reason is allowed, and it must be ADULT_CONTENT.
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(0).getBlockReasons());
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getResult(ad, AdFormat.NATIVE).getAdStateResult());

        // A banner's and a full-screen MRAID ad's pages are checked at load, a video's VAST too.
        MaxAdView banner = new MaxAdView("max-banner", RuntimeEnvironment.getApplication());
        Rendered page = new Rendered("bm-cr-2", MRAID);
        banner.ad = new ServedByBidMachine("max-banner", page);
        ((MaxAdViewAdListener) AppHarbr.addBanner(AdSdk.MAX, banner, null, blocked::add)).onAdLoaded(banner.ad);
        // answerUntilBlocked keeps answering the page's scripts and returns the verdict's name.
        assertEquals("BLOCKED", pages.answerUntilBlocked(page.page, banner, AdFormat.BANNER));

        MaxInterstitialAd interstitial = new MaxInterstitialAd("max-inter");
        page = new Rendered("bm-cr-3", MRAID);
        ((MaxAdListener) AppHarbr.addInterstitial(AdSdk.MAX, interstitial, app, blocked::add)).onAdLoaded(new ServedByBidMachine("max-inter", page));
        assertEquals("BLOCKED", pages.answerUntilBlocked(page.page, interstitial, AdFormat.INTERSTITIAL));

        Rendered video = new Rendered("bm-cr-4", PrebidAdsTest.VAST);
        MaxInterstitialAd videoInterstitial = new MaxInterstitialAd("max-video");
        ((MaxAdListener) AppHarbr.addInterstitial(AdSdk.MAX, videoInterstitial, app, blocked::add)).onAdLoaded(new ServedByBidMachine("max-video", video));
        // A VAST creative has no page to answer, so the test waits on the result state instead.
        assertTrue(SdkHost.await(() -> AppHarbr.getResult(videoInterstitial, AdFormat.INTERSTITIAL).getAdStateResult() == AdStateResult.BLOCKED));

        MaxRewardedAd rewarded = new MaxRewardedAd("max-rewarded");
        page = new Rendered("bm-cr-5", MRAID);
        ((MaxRewardedAdListener) AppHarbr.addRewardedAd(AdSdk.MAX, rewarded, app, blocked::add)).onAdLoaded(new ServedByBidMachine("max-rewarded", page));
        assertEquals("BLOCKED", pages.answerUntilBlocked(page.page, rewarded, AdFormat.REWARDED));
        // The result states above do not ensure every incident has already been appended, so the
        // test waits for the fifth.
        assertTrue(SdkHost.await(() -> blocked.size() == 5));
        // One incident per creative, in the order the five ads were added.
        assertEquals(List.of("bm-cr-1", "bm-cr-2", "bm-cr-3", "bm-cr-4", "bm-cr-5"), blocked.stream().map(AdIncidentInfo::getCreativeId).collect(Collectors.toList()));
    }
}
