/*
 * Loads three Mintegral ads directly with a page creative a rule names: a bidding rewarded
 * handler, an interstitial video handler and a banner view. Each is wrapped in a MaxAd naming
 * "Mintegral" and loaded into MAX's matching ad. The facade's returned listener is set on each MAX
 * ad, so the app, a MaxApp that records what it hears, gets MAX's callbacks. Rewarded is checked
 * at load, the interstitial when Mintegral's activity is set up and MAX shows, and the banner by
 * its page. Each verdict is read on the MAX object.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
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
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;
import com.mbridge.msdk.reward.player.MBRewardVideoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Mintegral's ads served inside MAX (MAX's ad carries Mintegral's handler or banner view, as its adapter leaves
 * it): the SDK finds Mintegral's object, checks it by Mintegral's path, and the app still hears MAX's ad.
 */
@RunWith(RobolectricTestRunner.class)
public class MintegralMediatedAdsTest {

    private final SdkHost host = new SdkHost();
    private final PageStandIn page = new PageStandIn();
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();
    /**
     * App listener for the rewarded and interstitial ads; its heard list is read as appHeard.
     */
    private final MaxApp app = new MaxApp();
    private final List<String> appHeard = app.heard;

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void blocksMintegralAdsServedInsideMax() throws Exception {
        // The app's activity is set up before the host starts, as in MintegralAdsTest.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        // Rewarded: MAX's adapter holds Mintegral's bidding handler; its campaign is checked at load.
        MBBidRewardVideoHandler rewarded = new MBBidRewardVideoHandler("p1", "u-rewarded", 21);
        // Loaded first, so MAX's ad carries a handler that already holds the creative.
        rewarded.hostLoad(MintegralAdsTest.BAD);
        MaxRewardedAd maxRewarded = new MaxRewardedAd("max-mintegral-rewarded");
        maxRewarded.setListener((MaxRewardedAdListener) AppHarbr.addRewardedAd(AdSdk.MAX, maxRewarded, app, blocked::add));
        // MAX's ad names Mintegral and holds its handler, which the SDK uses to find Mintegral's
        // object.
        maxRewarded.loadMediated(new MaxAd("max-mintegral-rewarded", "Mintegral", rewarded));
        // Both must hold together: the app heard MAX's load, and the MAX ad's result is BLOCKED.
        assertTrue(SdkHost.await(() -> appHeard.contains("loaded max-mintegral-rewarded")
                && AppHarbr.getResult(maxRewarded, AdFormat.REWARDED).getAdStateResult() == AdStateResult.BLOCKED));
        // Exactly one incident; a second one would fail incidents(1).
        assertTrue(incidents(1));
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(0).getBlockReasons());

        // Interstitial: Mintegral's video handler; its page is checked in Mintegral's ad activity when it shows.
        MBInterstitialVideoHandler interstitial = new MBInterstitialVideoHandler("p2", "u-inter", 22);
        // The adapter-side listener on Mintegral's handler; its callbacks do nothing, so the app
        // hears only through MAX.
        interstitial.setInterstitialVideoListener(new NetworkListener());
        interstitial.hostLoad(MintegralAdsTest.BAD);
        MaxInterstitialAd maxInterstitial = new MaxInterstitialAd("max-mintegral-inter");
        maxInterstitial.setListener((MaxAdListener) AppHarbr.addInterstitial(AdSdk.MAX, maxInterstitial, app, blocked::add));
        maxInterstitial.loadMediated(new MaxAd("max-mintegral-inter", "Mintegral", interstitial));
        assertTrue(SdkHost.await(() -> appHeard.contains("loaded max-mintegral-inter")));
        WebView interstitialPage = page.answeringPage(activity);
        interstitial.hostShow(activity, interstitialPage);
        // Builds Mintegral's ad activity from the intent the show started; the page is checked
        // only once this activity exists.
        Robolectric.buildActivity(MBRewardVideoActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // MAX's show, after which the app must hear "shown max-mintegral-inter".
        maxInterstitial.show();
        // The page belongs to Mintegral's handler, but the result is read on MAX's interstitial.
        assertEquals("BLOCKED", page.answerUntilBlocked(interstitialPage, maxInterstitial, AdFormat.INTERSTITIAL));
        assertTrue(appHeard.contains("shown max-mintegral-inter"));

        // Banner: Mintegral's banner view inside MAX's; its page is checked by its links.
        MBBannerView banner = new MBBannerView(activity, "p3", "u-banner", 23);
        banner.setBannerAdListener(new NetworkListener());
        // The page comes from PageStandIn.locationPage, not from the page field's answeringPage.
        banner.hostLoad(MintegralAdsTest.BAD, PageStandIn.locationPage(activity));
        MaxAdView maxBanner = new MaxAdView("max-mintegral-banner", activity);
        // No app listener for the banner; only its verdict is checked.
        maxBanner.setListener((MaxAdViewAdListener) AppHarbr.addBanner(AdSdk.MAX, maxBanner, null, blocked::add));
        // MAX's banner is given both the ad naming Mintegral and Mintegral's banner view.
        maxBanner.loadMediated(new MaxAd("max-mintegral-banner", "Mintegral", banner), banner);
        // The page is found through Mintegral's banner view, and the result through MAX's banner.
        assertEquals("BLOCKED", page.answerUntilBlocked(banner, maxBanner, AdFormat.BANNER));
    }

    /** Waits for the app to have heard n incidents (a full-screen ad's comes 800 ms late on the main looper's clock). */
    private boolean incidents(int n) throws InterruptedException {
        // Each poll advances the main looper 100 ms, so the delayed incident can run.
        return SdkHost.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return blocked.size() >= n;
        }) && blocked.size() == n;
    }

    /** MAX's (or AdMob's) Mintegral adapter's listener on Mintegral's ads (the mediator passes the callbacks on as its own). */
    static class NetworkListener implements InterstitialVideoListener, RewardVideoListener, BannerAdListener {
        @Override public void onLoadSuccess(MBridgeIds ids) { }
        @Override public void onVideoLoadSuccess(MBridgeIds ids) { }
        @Override public void onVideoLoadFail(MBridgeIds ids, String message) { }
        @Override public void onAdShow(MBridgeIds ids) { }
        @Override public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) { }
        @Override public void onShowFail(MBridgeIds ids, String message) { }
        @Override public void onVideoAdClicked(MBridgeIds ids) { }
        @Override public void onVideoComplete(MBridgeIds ids) { }
        @Override public void onAdCloseWithIVReward(MBridgeIds ids, RewardInfo rewardInfo) { }
        @Override public void onEndcardShow(MBridgeIds ids) { }
        @Override public void onLoadFailed(MBridgeIds ids, String message) { }
        @Override public void onLoadSuccessed(MBridgeIds ids) { }
        @Override public void onLogImpression(MBridgeIds ids) { }
        @Override public void onClick(MBridgeIds ids) { }
        @Override public void onLeaveApp(MBridgeIds ids) { }
        @Override public void showFullScreen(MBridgeIds ids) { }
        @Override public void closeFullScreen(MBridgeIds ids) { }
        @Override public void onCloseBanner(MBridgeIds ids) { }
    }
}
