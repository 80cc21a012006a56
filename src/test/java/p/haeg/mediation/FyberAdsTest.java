/*
 * Each of the three formats follows the same steps. A DT Exchange spot is created and loaded with
 * the BAD page, and the Fyber ad is handed to AppHarbr. The listener AppHarbr returns is called as
 * FairBid would call it, and PageStandIn then answers the page's checks until the SDK reports
 * BLOCKED. Incidents are appended to blocked in the order they occur and must carry ADULT as their
 * reasons. appHeard shows that the app's own listener still got each callback.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.appharbr.sdk.engine.mediators.fyber.banner.FyberBannerWrapper;
import com.appharbr.sdk.engine.mediators.fyber.interstitial.FyberInterstitialAd;
import com.appharbr.sdk.engine.mediators.fyber.rewarded.FyberRewardedAd;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fyber ads handed to the facade: FairBid tells the SDK's listener of a placement, the SDK finds the
 * DT Exchange spot that serves it and blocks a page that a block rule names.
 */
@RunWith(RobolectricTestRunner.class)
public class FyberAdsTest {

    /**
     * The page every spot loads: one link to a landing page, which a rule must block for adult
     * content.
     */
    static final String BAD = "<html><body><a href=\"https://bad-ads.example/land\">Buy</a></body></html>";
    static final AdBlockReason[] ADULT = {AdBlockReason.ADULT_CONTENT};

    private final SdkHost host = new SdkHost();
    private final PageStandIn page = new PageStandIn();
    /**
     * Thread-safe lists, because incidents and app callbacks can be added from the SDK's threads
     * while the test thread reads them.
     */
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();
    private final List<String> appHeard = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void blocksFyberPagesThatARuleNames() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        InneractiveAdSpot spot = spot("spot-1");
        FyberInterstitialAd interstitial = new FyberInterstitialAd("spot-1");
        ((InterstitialListener) AppHarbr.addInterstitial(AdSdk.FYBER, interstitial, new AppListener(), blocked::add)).onAvailable("spot-1");
        // answerUntilBlocked returns the name of the final ad state, which must be BLOCKED.
        assertEquals("BLOCKED", page.answerUntilBlocked(spot.webViewController.webView, interstitial, AdFormat.INTERSTITIAL));
        // Index 0 is the first incident; later formats take indexes 1 and 2 in order.
        assertArrayEquals(ADULT, blocked.get(0).getBlockReasons());
        assertTrue(appHeard.contains("available spot-1"));

        InneractiveAdSpot rewardedSpot = spot("spot-2");
        FyberRewardedAd rewarded = new FyberRewardedAd("spot-2");
        ((RewardedListener) AppHarbr.addRewardedAd(AdSdk.FYBER, rewarded, new AppListener(), blocked::add)).onAvailable("spot-2");
        assertEquals("BLOCKED", page.answerUntilBlocked(rewardedSpot.webViewController.webView, rewarded, AdFormat.REWARDED));
        assertArrayEquals(ADULT, blocked.get(1).getBlockReasons());
        assertTrue(appHeard.contains("available spot-2"));

        // A banner: FairBid shows the spot's page inside the app's wrapper view.
        InneractiveAdSpot bannerSpot = spot("spot-3");
        FyberBannerWrapper wrapper = new FyberBannerWrapper(RuntimeEnvironment.getApplication(), "spot-3");
        BannerListener bannerListener = (BannerListener) AppHarbr.addBanner(AdSdk.FYBER, wrapper, new AppListener(), blocked::add);
        // The spot's web view must sit inside the wrapper before onShow, because the SDK looks for
        // the page within the banner view.
        wrapper.addView(bannerSpot.webViewController.webView);
        bannerListener.onShow("spot-3", new ImpressionData() { });
        // The wrapper is both the view searched for the page and the ad object whose state is
        // asked for.
        assertEquals("BLOCKED", page.answerUntilBlocked(wrapper, wrapper, AdFormat.BANNER));
        assertArrayEquals(ADULT, blocked.get(2).getBlockReasons());
        assertTrue(appHeard.contains("shown spot-3"));
    }

    /**
     * Registers a spot under the id with the spot manager and loads BAD into it, so its web view
     * controller holds the page to be checked.
     */
    private static InneractiveAdSpot spot(String spotId) {
        InneractiveAdSpot spot = InneractiveAdSpotManager.get().createSpot(spotId);
        spot.load(RuntimeEnvironment.getApplication(), BAD);
        return spot;
    }

    /**
     * A single class covers all three listener types, so one instance serves each format. Only
     * onAvailable and onShow are recorded; the other callbacks do nothing.
     */
    private class AppListener implements InterstitialListener, RewardedListener, BannerListener {
        @Override public void onRequestStart(String placementId, String requestId) { }
        @Override public void onAvailable(String placementId) { appHeard.add("available " + placementId); }
        @Override public void onUnavailable(String placementId) { }
        @Override public void onShow(String placementId, ImpressionData impressionData) { appHeard.add("shown " + placementId); }
        @Override public void onShowFailure(String placementId, ImpressionData impressionData) { }
        @Override public void onClick(String placementId) { }
        @Override public void onCompletion(String placementId, boolean userRewarded) { }
        @Override public void onHide(String placementId) { }
        @Override public void onLoad(String placementId) { }
        @Override public void onError(String placementId, BannerError error) { }
    }
}
