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
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.ResponseInfo;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.NetworkInstance;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;
import com.ironsource.sdk.controller.ControllerActivity;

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
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ironSource and LevelPlay ads handed to the facade: an ironSource banner in AdMob's mediation is checked
 * in its WebView; the interstitial's winner is watched among the SDK's network
 * instances and its bid read from the ad activity's data when it opens; the rewarded ad is checked
 * in the ad activity's page.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelPlayAdsTest {

    private final SdkHost host = new SdkHost();
    private final PageStandIn page = new PageStandIn();
    /**
     * Copy-on-write, so listener callbacks on any thread can add words while the test reads the
     * list.
     */
    private final List<String> app = new CopyOnWriteArrayList<>();
    /**
     * Every reported incident in arrival order; later asserts index into it, so its size must
     * match the flows that have run.
     */
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void badInterstitialAndRewardedAreBlockedWhenTheyOpenAndTheAppListenersStillWork() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        // An ironSource banner served in AdMob's mediation: the factory picks ironSource's handler, which checks its page.
        AdView banner = new AdView(activity);
        // The banner gets no app listener, only the incident consumer.
        AppHarbr.addBanner(AdSdk.ADMOB, banner, null, blocked::add);
        banner.loadAd("<a href=\"https://bad-ads.example/x\">Buy</a>", new ResponseInfo("com.google.ads.mediation.ironsource.IronSourceMediationAdapter", Collections.emptyList()));
        // page.answer runs again on each poll until the first incident lands.
        assertTrue(SdkHost.await(() -> {
            page.answer(banner);
            return blocked.size() == 1;
        }));
        // The incident goes to the backend with ironSource as the ad's network (id 5).
        assertTrue(SdkHost.await(() -> host.backend.received("/api/report").stream().anyMatch(r -> r.body.contains("%22man%22%3A5"))));

        // Another network of the waterfall is still loading when ironSource's ad is ready.
        IronSource.instances.add(new NetworkInstance(impression("2", "unityads"), NetworkInstance.State.LOADING));
        // Auction ids differ, 1 for the served ad and 2 for the still-loading instance, so the two
        // cannot be mistaken for each other.
        IronSource.impressionData = impression("1", "ironSource");
        IronsourceInterstitialAd interstitial = new IronsourceInterstitialAd("lp-inter");
        IronSource.setListener(AppHarbr.addInterstitial(AdSdk.LEVELPLAY, interstitial, appListener(), blocked::add));
        // One bid under seatbid with creative id c1 and the link markup as adm; it is URL-encoded
        // and wrapped as adMarkup, and that string is the load data.
        String bid = new JSONObject().put("seatbid", new JSONObject().put("bid", new JSONArray()
                .put(new JSONObject().put("crid", "c1").put("adm", "<a href=\"https://bad-ads.example/x\">Buy</a>")))).toString();
        String creative = new JSONObject().put("adMarkup", URLEncoder.encode(bid, "utf-8")).toString();
        // load calls the listener before it returns, which is why app holds "ready" right after
        // it, with no await.
        IronSource.load(creative);
        assertTrue(app.contains("ready"));

        IronSource.show(activity);
        // As with the app activity in the AdMob test, the ad's activity is built by hand from the
        // intent that show() recorded.
        ActivityController<ControllerActivity> shown = Robolectric.buildActivity(ControllerActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // String.valueOf turns a null state into "null", so the poll keeps trying instead of
        // throwing.
        assertTrue(SdkHost.await(() -> "BLOCKED".equals(String.valueOf(AppHarbr.getResult(interstitial, AdFormat.INTERSTITIAL).getAdStateResult()))));
        // A full-screen ad's incident reaches the app 800 ms later, on the main looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Idling one second passes the 800 ms delay; without it the list would still hold only the
        // banner's incident.
        assertEquals(2, blocked.size());
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(1).getBlockReasons());
        // The app still hears opened although the ad was blocked.
        assertTrue(app.contains("opened"));
        // Destroyed before the rewarded flows start their own ControllerActivity.
        shown.pause().stop().destroy();

        // Rewarded, with the LevelPlay listener and with the manual one: the SDK's listener takes the ad when it is available.
        IronsourceRewardedAd rewarded = new IronsourceRewardedAd("lp-rewarded");
        // The last argument is the running incident total expected after this ad: 3 here and 4 for
        // the manual ad.
        showRewarded(activity, rewarded, AppHarbr.addRewardedAd(AdSdk.LEVELPLAY, rewarded, rewardedListener(), blocked::add), creative, 3);
        // reward() reaches the SDK's listener set in showRewarded, which passes onAdRewarded on to
        // the app's.
        IronSource.reward();
        assertTrue(app.contains("rewarded"));
        IronsourceRewardedAd manual = new IronsourceRewardedAd("lp-manual");
        showRewarded(activity, manual, AppHarbr.addRewardedAd(AdSdk.LEVELPLAY, manual, manualListener(), blocked::add), creative, 4);
        // The manual listener reports availability through onAdReady, so "manual ready" shows the
        // SDK passed it on.
        assertTrue(app.contains("manual ready"));

        // A manual rewarded ad served by a network the SDK doesn't support: the app still hears it ready.
        app.clear();
        // With app cleared on the line above, the check that follows can only pass on this ad's
        // own event; the new impression uses auction 6 and an unsupported network name.
        IronSource.setListener(AppHarbr.addRewardedAd(AdSdk.LEVELPLAY, new IronsourceRewardedAd("lp-other"), manualListener(), blocked::add));
        IronSource.impressionData = impression("6", "othernetwork");
        IronSource.load(creative);
        assertTrue(app.contains("manual ready"));
    }

    /** Loads the rewarded ad, shows it in ironSource's activity, answers its page and expects the block. */
    private void showRewarded(Activity activity, Object ad, Object sdkListener, String creative, int incidents) throws Exception {
        IronSource.setListener(sdkListener);
        // The auction id is incidents + 1, so 4 for the first rewarded ad and 5 for the manual
        // one; neither reuses the interstitial's 1 or the waiting instance's 2.
        IronSource.impressionData = impression(String.valueOf(incidents + 1), "ironSource");
        IronSource.load(creative);
        IronSource.show(activity);
        ActivityController<ControllerActivity> shown = Robolectric.buildActivity(ControllerActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // Each poll answers the ad activity's WebView page and then reads the REWARDED result for
        // this ad.
        assertTrue(SdkHost.await(() -> {
            page.answer(shown.get().webView);
            return "BLOCKED".equals(String.valueOf(AppHarbr.getResult(ad, AdFormat.REWARDED).getAdStateResult()));
        }));
        // Lets the 800 ms incident delay pass before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Compared with the running total, not with a count for this ad alone.
        assertEquals(incidents, blocked.size());
        shown.pause().stop().destroy();
    }

    /**
     * Builds impression data from an auction id and a network name; the instance id is "0" for
     * every network here.
     */
    private static ImpressionData impression(String auction, String network) throws Exception {
        return new ImpressionData(new JSONObject().put("auctionId", auction).put("adNetwork", network).put("instanceId", "0"));
    }

    /**
     * Each callback records one plain word, so asserts can see which events passed through the
     * SDK.
     */
    private LevelPlayRewardedVideoListener rewardedListener() {
        return new LevelPlayRewardedVideoListener() {
            public void onAdAvailable(AdInfo adInfo) { app.add("available"); }
            public void onAdUnavailable() { app.add("unavailable"); }
            public void onAdOpened(AdInfo adInfo) { app.add("opened"); }
            public void onAdShowFailed(IronSourceError error, AdInfo adInfo) { app.add("show failed"); }
            public void onAdClicked(Placement placement, AdInfo adInfo) { app.add("clicked"); }
            public void onAdRewarded(Placement placement, AdInfo adInfo) { app.add("rewarded"); }
            public void onAdClosed(AdInfo adInfo) { app.add("closed"); }
        };
    }

    /**
     * These words carry a "manual" prefix so they stay apart from the other rewarded listener's
     * words in the shared log.
     */
    private LevelPlayRewardedVideoManualListener manualListener() {
        return new LevelPlayRewardedVideoManualListener() {
            public void onAdReady(AdInfo adInfo) { app.add("manual ready"); }
            public void onAdLoadFailed(IronSourceError error) { app.add("manual failed"); }
            public void onAdOpened(AdInfo adInfo) { app.add("manual opened"); }
            public void onAdShowFailed(IronSourceError error, AdInfo adInfo) { app.add("manual show failed"); }
            public void onAdClicked(Placement placement, AdInfo adInfo) { app.add("manual clicked"); }
            public void onAdRewarded(Placement placement, AdInfo adInfo) { app.add("manual rewarded"); }
            public void onAdClosed(AdInfo adInfo) { app.add("manual closed"); }
        };
    }

    /**
     * opened and closed use the same words as the rewarded listener; the test checks opened before
     * any rewarded ad has loaded.
     */
    private LevelPlayInterstitialListener appListener() {
        return new LevelPlayInterstitialListener() {
            public void onAdReady(AdInfo adInfo) { app.add("ready"); }
            public void onAdLoadFailed(IronSourceError error) { app.add("failed"); }
            public void onAdOpened(AdInfo adInfo) { app.add("opened"); }
            public void onAdShowSucceeded(AdInfo adInfo) { app.add("show succeeded"); }
            public void onAdShowFailed(IronSourceError error, AdInfo adInfo) { app.add("show failed"); }
            public void onAdClicked(AdInfo adInfo) { app.add("clicked"); }
            public void onAdClosed(AdInfo adInfo) { app.add("closed"); }
        };
    }
}
