/*
 * Hands five Mintegral objects to the facade, each with the same page creative. They are a
 * rewarded handler, an interstitial handler, an interstitial video handler, a native campaign and
 * a banner view. Each is blocked, and the app's listener, set on the handler before the facade
 * sees it, still hears its callbacks. The rewarded and native verdicts are polled through
 * getResult. Each interstitial needs its handler to show, then Mintegral's ad activity built from
 * the intent the app's activity started, and then PageStandIn answers its page until it is
 * blocked. Incidents build up in blocked: three after the video and five after the banner, whose
 * click must then reach the app as onClick followed by onLeaveApp.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.InterstitialListener;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBInterstitialHandler;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;
import com.mbridge.msdk.reward.player.MBRewardVideoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Mintegral handlers handed to the facade: the SDK puts its listener on the handler, passes each
 * callback on to the app's, and blocks the campaign whose creative a block rule names (rewarded: the
 * campaign's JSON, checked at load; interstitials: the page in Mintegral's ad activity, checked when it shows).
 */
@RunWith(RobolectricTestRunner.class)
public class MintegralAdsTest {

    /**
     * Page creative used by every ad here and by MintegralMediatedAdsTest.
     */
    static final String BAD = "<html><body><a href=\"https://bad-ads.example/land\">Install</a></body></html>";

    private final SdkHost host = new SdkHost();
    /**
     * Builds and answers the pages for both interstitials and the banner.
     */
    private final PageStandIn page = new PageStandIn();
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();
    private final List<String> appHeard = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void blocksCampaignsThatARuleNames() throws Exception {
        // The app's activity is in front when the SDK starts (the SDK follows the activities from then on).
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        MBRewardVideoHandler rewarded = new MBRewardVideoHandler("p1", "u-rewarded", 11);
        // The app's listener is set before the facade gets the handler; "rewarded loaded" arriving
        // later shows the callback is still passed on.
        rewarded.setRewardVideoListener(new AppRewardedListener());
        AppHarbr.addRewardedAd(AdSdk.MINTEGRAL, rewarded, null, blocked::add);
        rewarded.hostLoad(BAD);
        // The verdict arrives after the load, so it is polled rather than read at once.
        assertTrue(SdkHost.await(() -> verdict(rewarded, AdFormat.REWARDED) == AdStateResult.BLOCKED));
        // Checks that ADULT_CONTENT is among the reasons, without requiring it to be the only one.
        assertTrue(AppHarbr.getResult(rewarded, AdFormat.REWARDED).blockReasons.contains(AdBlockReason.ADULT_CONTENT));
        assertTrue(appHeard.contains("rewarded loaded"));

        MBInterstitialHandler interstitial = new MBInterstitialHandler("p2", "u-inter", 12);
        interstitial.setInterstitialListener(new AppInterstitialListener());
        AppHarbr.addInterstitial(AdSdk.MINTEGRAL, interstitial, null, blocked::add);
        interstitial.hostLoad(BAD);
        // The load must be heard before the handler is shown.
        assertTrue(SdkHost.await(() -> appHeard.contains("onInterstitialLoadSuccess")));
        WebView interstitialPage = page.answeringPage(app);
        // Showing starts Mintegral's ad activity from the app's activity; shown() then builds it
        // from that intent.
        interstitial.hostShow(app, interstitialPage);
        shown(app);
        // The page is checked only once Mintegral's activity is set up, so shown() has to come
        // before this.
        assertEquals("BLOCKED", page.answerUntilBlocked(interstitialPage, interstitial, AdFormat.INTERSTITIAL));
        assertTrue(appHeard.contains("onInterstitialShowSuccess"));

        MBInterstitialVideoHandler video = new MBInterstitialVideoHandler("p3", "u-video", 13);
        video.setInterstitialVideoListener(new AppInterstitialListener());
        AppHarbr.addInterstitial(AdSdk.MINTEGRAL, video, null, blocked::add);
        video.hostLoad(BAD);
        assertTrue(SdkHost.await(() -> appHeard.contains("onLoadSuccess")));
        WebView videoPage = page.answeringPage(app);
        video.hostShow(app, videoPage);
        shown(app);
        assertEquals("BLOCKED", page.answerUntilBlocked(videoPage, video, AdFormat.INTERSTITIAL));
        // Rewarded, interstitial and video: one incident each.
        assertEquals(3, blocked.size());
        assertTrue(appHeard.contains("onAdShow"));

        // Native: the campaign itself, checked at once.
        CampaignEx campaign = new CampaignEx("u-native", 14, BAD);
        // No app listener; the campaign is checked as soon as it is handed over, and the verdict
        // is polled.
        AppHarbr.addNativeAd(AdSdk.MINTEGRAL, campaign, null, blocked::add);
        assertTrue(SdkHost.await(() -> verdict(campaign, AdFormat.NATIVE) == AdStateResult.BLOCKED));

        // Banner: its page, checked by its links.
        MBBannerView banner = new MBBannerView(app, "p5", "u-banner", 15);
        banner.setBannerAdListener(new AppBannerListener());
        AppHarbr.addBanner(AdSdk.MINTEGRAL, banner, null, blocked::add);
        // The banner's page is a fresh answering page made in the app's activity.
        banner.hostLoad(BAD, page.answeringPage(app));
        // The banner view is both the page holder and the ad whose result is read.
        assertEquals("BLOCKED", page.answerUntilBlocked(banner, banner, AdFormat.BANNER));
        assertTrue(appHeard.contains("onLoadSuccessed"));
        assertEquals(5, blocked.size());
        // Index 4 is the banner's incident, the fifth after the four above.
        assertEquals(AdFormat.BANNER, blocked.get(4).getAdFormat());
        // A click on the banner reaches the app as a click and a leave-app, not as impressions.
        banner.hostClick();
        // The last two lines must be exactly these; an impression logged between or after them
        // would fail the check.
        assertEquals(List.of("onClick", "onLeaveApp"), appHeard.subList(appHeard.size() - 2, appHeard.size()));
    }

    /** Sets up Mintegral's ad activity, started from the app's activity. */
    private static void shown(Activity app) {
        // getNextStartedActivity takes the last intent off the app's queue, so each show needs its
        // own call.
        Robolectric.buildActivity(MBRewardVideoActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private static AdStateResult verdict(Object ad, AdFormat format) {
        // The BLOCKED or other state for the ad object in the given format.
        return AppHarbr.getResult(ad, format).getAdStateResult();
    }

    /**
     * Records only the load, which the rewarded check asserts.
     */
    private class AppRewardedListener implements RewardVideoListener {
        @Override public void onLoadSuccess(MBridgeIds ids) { appHeard.add("rewarded loaded"); }
        @Override public void onVideoLoadSuccess(MBridgeIds ids) { }
        @Override public void onVideoLoadFail(MBridgeIds ids, String message) { }
        @Override public void onAdShow(MBridgeIds ids) { }
        @Override public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) { }
        @Override public void onShowFail(MBridgeIds ids, String message) { }
        @Override public void onVideoAdClicked(MBridgeIds ids) { }
        @Override public void onVideoComplete(MBridgeIds ids) { }
        @Override public void onEndcardShow(MBridgeIds ids) { }
    }

    /** The app's interstitial listener (for both handlers): it notes the callbacks it hears. */
    private class AppInterstitialListener implements InterstitialListener, InterstitialVideoListener {
        @Override public void onInterstitialLoadSuccess(MBridgeIds ids) { appHeard.add("onInterstitialLoadSuccess"); }
        @Override public void onInterstitialLoadFail(MBridgeIds ids, String message) { }
        @Override public void onInterstitialShowSuccess(MBridgeIds ids) { appHeard.add("onInterstitialShowSuccess"); }
        @Override public void onInterstitialShowFail(MBridgeIds ids, String message) { }
        @Override public void onInterstitialClosed(MBridgeIds ids) { }
        @Override public void onInterstitialAdClick(MBridgeIds ids) { }
        @Override public void onLoadSuccess(MBridgeIds ids) { appHeard.add("onLoadSuccess"); }
        @Override public void onVideoLoadSuccess(MBridgeIds ids) { }
        @Override public void onVideoLoadFail(MBridgeIds ids, String message) { }
        @Override public void onAdShow(MBridgeIds ids) { appHeard.add("onAdShow"); }
        @Override public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) { }
        @Override public void onShowFail(MBridgeIds ids, String message) { }
        @Override public void onVideoAdClicked(MBridgeIds ids) { }
        @Override public void onVideoComplete(MBridgeIds ids) { }
        @Override public void onAdCloseWithIVReward(MBridgeIds ids, RewardInfo rewardInfo) { }
        @Override public void onEndcardShow(MBridgeIds ids) { }
    }

    /**
     * Records load, impression, click and leave-app; the click check relies on impressions being
     * recorded too.
     */
    private class AppBannerListener implements BannerAdListener {
        @Override public void onLoadFailed(MBridgeIds ids, String message) { }
        @Override public void onLoadSuccessed(MBridgeIds ids) { appHeard.add("onLoadSuccessed"); }
        @Override public void onLogImpression(MBridgeIds ids) { appHeard.add("onLogImpression"); }
        @Override public void onClick(MBridgeIds ids) { appHeard.add("onClick"); }
        @Override public void onLeaveApp(MBridgeIds ids) { appHeard.add("onLeaveApp"); }
        @Override public void showFullScreen(MBridgeIds ids) { }
        @Override public void closeFullScreen(MBridgeIds ids) { }
        @Override public void onCloseBanner(MBridgeIds ids) { }
    }
}
