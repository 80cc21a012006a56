/*
 * Drives three Unity full-screen ads under LevelPlay through the SDK and checks that each is
 * blocked for adult content. An interstitial and a rewarded ad are loaded with a JSON bid and must
 * reach BLOCKED before they are shown. A rewarded ad loaded with plain markup is checked in
 * Unity's activity once shown. The static IronSource and WebViewApp state is shared by all three
 * steps, so each step overwrites the listener, impression data or current WebView it needs.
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
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.appharbr.sdk.engine.mediators.ironsource.interstitial.IronsourceInterstitialAd;
import com.appharbr.sdk.engine.mediators.ironsource.rewarded.IronsourceRewardedAd;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.NetworkInstance;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.unity3d.services.ads.adunit.AdUnitActivity;
import com.unity3d.services.core.webview.WebView;
import com.unity3d.services.core.webview.WebViewApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unity full-screen ads served under LevelPlay: a bid (JSON) is checked as it loads, for an interstitial
 * that wins LevelPlay's auction and for a rewarded ad; a rewarded ad without a bid is checked in Unity's
 * page once Unity's activity shows it; the app hears each ad open.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityFullscreenTest {

    private final SdkHost host = new SdkHost();
    private final PageStandIn page = new PageStandIn();
    /**
     * Events the app's listeners saw; each label carries its format, so both formats share one
     * list.
     */
    private final List<String> app = new CopyOnWriteArrayList<>();
    /**
     * Incidents handed to the app, in order; show reads the newest one by index.
     */
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void badUnityAdsUnderLevelPlayAreBlockedAndTheAppListenersStillWork() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));
        String adm = "<a href=\"https://bad-ads.example/x\">Buy</a>";
        // Builds a bid whose seatbid object holds a bid array of one entry, with creativeId u1 and
        // adm set to the link markup.
        String bid = new JSONObject().put("seatbid", new JSONObject().put("bid", new JSONArray()
                .put(new JSONObject().put("creativeId", "u1").put("adm", adm)))).toString();
        // The bid text is URL-encoded as UTF-8 and placed under adMarkup, so its quotes and braces
        // travel as percent escapes, a quote becoming %22.
        String creative = new JSONObject().put("adMarkup", URLEncoder.encode(bid, "utf-8")).toString();
        // Unity's WebView, where its ad shows.
        WebView unityPage = new WebView(activity);
        // currentApp is static; both JSON steps use this page, and the no-bid step replaces it.
        WebViewApp.currentApp = new WebViewApp(unityPage);
        unityPage.load(adm);

        // Interstitial with a bid: Unity's bid wins LevelPlay's auction and is checked as it loads.
        ImpressionData unity = impression("unityads", 2.0);
        // Unity's instance is loaded at revenue 2.0 against ironSource's 1.0 in the same auction,
        // so Unity's bid is the higher one.
        IronSource.instances.add(new NetworkInstance(unity, NetworkInstance.State.LOADED));
        IronSource.impressionData = impression("ironSource", 1.0);
        IronsourceInterstitialAd interstitial = new IronsourceInterstitialAd("unity-json-inter");
        // IronSource keeps one listener: here it is the SDK's wrapper of the app's interstitial
        // listener, and later steps replace it.
        IronSource.setListener(AppHarbr.addInterstitial(AdSdk.LEVELPLAY, interstitial, interstitialListener(), blocked::add));
        IronSource.load(creative);
        // The interstitial reaches BLOCKED before anything is shown, from the JSON bid alone.
        assertTrue(SdkHost.await(() -> "BLOCKED".equals(String.valueOf(AppHarbr.getResult(interstitial, AdFormat.INTERSTITIAL).getAdStateResult()))));
        // The ad to show is Unity's, the winner.
        IronSource.adInfo = new AdInfo(unity);
        show(activity, 1);

        // Rewarded with a bid: LevelPlay reports Unity's bid available; it is checked as it loads.
        IronsourceRewardedAd rewarded = new IronsourceRewardedAd("unity-json-rewarded");
        // This replaces the interstitial's listener on IronSource with the rewarded ad's wrapper.
        IronSource.setListener(AppHarbr.addRewardedAd(AdSdk.LEVELPLAY, rewarded, rewardedListener(), blocked::add));
        // The impression is switched to Unity so the reported bid is Unity's.
        IronSource.impressionData = impression("unityads", 2.0);
        IronSource.load(creative);
        assertTrue(SdkHost.await(() -> "BLOCKED".equals(String.valueOf(AppHarbr.getResult(rewarded, AdFormat.REWARDED).getAdStateResult()))));
        // IronSource.adInfo still holds Unity's from the interstitial step; a second incident is
        // expected.
        show(activity, 2);

        // Rewarded without a bid: Unity's page is checked in Unity's activity once it shows.
        WebView rewardedPage = new WebView(activity);
        // A new current WebView, so the no-bid ad is checked against its own page rather than the
        // earlier one.
        WebViewApp.currentApp = new WebViewApp(rewardedPage);
        rewardedPage.load(AdMobFullscreenTest.BAD);
        IronsourceRewardedAd noBid = new IronsourceRewardedAd("unity-rewarded");
        IronSource.setListener(AppHarbr.addRewardedAd(AdSdk.LEVELPLAY, noBid, rewardedListener(), blocked::add));
        // Plain markup rather than the JSON creative, so there is no bid to check at load.
        IronSource.load(AdMobFullscreenTest.BAD);
        IronSource.show(activity);
        ActivityController<AdUnitActivity> shown = Robolectric.buildActivity(AdUnitActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // answerUntilBlocked is given the shown activity's decor view and must return BLOCKED for
        // the no-bid ad.
        assertEquals("BLOCKED", page.answerUntilBlocked(shown.get().getWindow().getDecorView(), noBid, AdFormat.REWARDED));
        // One incident per ad: two from show and this one.
        assertEquals(3, blocked.size());
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(2).getBlockReasons());
        // The incident names Unity as the network, though the ad was added under LEVELPLAY.
        assertEquals(AdSdk.UNITY, blocked.get(2).getAdNetwork());
        // Both opened events reached the app's listeners through the SDK's wrappers.
        assertTrue(app.containsAll(List.of("interstitial opened", "rewarded opened")));
    }

    /** LevelPlay shows Unity's ad in Unity's activity; the blocked ad's incident reaches the app once it shows. */
    private void show(Activity activity, int incidents) throws InterruptedException {
        IronSource.show(activity);
        // show only records AdUnitActivity's Intent; building and setting up the activity from it
        // lets the ad show.
        Robolectric.buildActivity(AdUnitActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // A full-screen ad's incident reaches the app 800 ms later, on the main looper's clock.
        assertTrue(SdkHost.await(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return blocked.size() == incidents; }));
        // blocked holds exactly incidents entries here, so incidents - 1 is the newest.
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(incidents - 1).getBlockReasons());
    }

    /**
     * All impressions share auctionId 1 and BID precision and differ only in network and revenue.
     */
    private static ImpressionData impression(String network, double revenue) throws Exception {
        return new ImpressionData(new JSONObject().put("auctionId", "1").put("adNetwork", network).put("precision", "BID").put("revenue", revenue));
    }

    /**
     * Labels start with interstitial so its events stay apart from the rewarded ones in app.
     */
    private LevelPlayInterstitialListener interstitialListener() {
        return new LevelPlayInterstitialListener() {
            public void onAdReady(AdInfo adInfo) { app.add("interstitial ready"); }
            public void onAdLoadFailed(IronSourceError error) { app.add("interstitial failed"); }
            public void onAdOpened(AdInfo adInfo) { app.add("interstitial opened"); }
            public void onAdShowSucceeded(AdInfo adInfo) { app.add("interstitial show succeeded"); }
            public void onAdShowFailed(IronSourceError error, AdInfo adInfo) { app.add("interstitial show failed"); }
            public void onAdClicked(AdInfo adInfo) { app.add("interstitial clicked"); }
            public void onAdClosed(AdInfo adInfo) { app.add("interstitial closed"); }
        };
    }

    private LevelPlayRewardedVideoListener rewardedListener() {
        return new LevelPlayRewardedVideoListener() {
            public void onAdAvailable(AdInfo adInfo) { app.add("rewarded available"); }
            public void onAdUnavailable() { app.add("rewarded unavailable"); }
            public void onAdOpened(AdInfo adInfo) { app.add("rewarded opened"); }
            public void onAdShowFailed(IronSourceError error, AdInfo adInfo) { app.add("rewarded show failed"); }
            public void onAdClicked(Placement placement, AdInfo adInfo) { app.add("rewarded clicked"); }
            public void onAdRewarded(Placement placement, AdInfo adInfo) { app.add("rewarded"); }
            public void onAdClosed(AdInfo adInfo) { app.add("rewarded closed"); }
        };
    }
}
