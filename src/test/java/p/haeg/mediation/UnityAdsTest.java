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
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.NetworkInstance;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.unity3d.services.ads.adunit.AdUnitActivity;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.core.webview.WebView;
import com.unity3d.services.core.webview.WebViewApp;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unity Ads handed to the facade: a banner's page is checked in the banner's WebView; an interstitial
 * that wins LevelPlay's auction is checked in Unity's WebView once LevelPlay's winner is picked.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityAdsTest {

    private final SdkHost host = new SdkHost();
    private final PageStandIn page = new PageStandIn();
    private final List<String> app = new CopyOnWriteArrayList<>();
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void aBadBannerAndInterstitialAreBlockedAndTheAppListenersStillWork() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        // The SDK takes over the banner's listener and passes each event on to the app's.
        BannerView banner = new BannerView(RuntimeEnvironment.getApplication(), "unity-banner");
        banner.setListener(appListener());
        AppHarbr.addBanner(AdSdk.UNITY, banner, null, blocked::add);
        banner.load("<html><body><a href=\"https://bad-ads.example/x\">Buy</a></body></html>");
        assertTrue(SdkHost.await(() -> {
            page.answer(banner);
            return !blocked.isEmpty();
        }));
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(0).getBlockReasons());
        assertEquals("BLOCKED", String.valueOf(AppHarbr.getResult(banner, AdFormat.BANNER).getAdStateResult()));
        banner.click();
        assertTrue(app.containsAll(List.of("loaded", "clicked")));

        // An interstitial that Unity serves under LevelPlay: Unity's page is checked.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView unityPage = new WebView(activity);
        WebViewApp.currentApp = new WebViewApp(unityPage);
        unityPage.load(AdMobFullscreenTest.BAD);

        // LevelPlay reports ironSource's bid ready; Unity's higher bid in the same auction is loaded too, and wins.
        ImpressionData unity = impression("unityads", 2.0);
        IronSource.instances.add(new NetworkInstance(unity, NetworkInstance.State.LOADED));
        IronSource.impressionData = impression("ironSource", 1.0);
        IronsourceInterstitialAd interstitial = new IronsourceInterstitialAd("unity-inter");
        IronSource.setListener(AppHarbr.addInterstitial(AdSdk.LEVELPLAY, interstitial, levelPlayListener(), blocked::add));
        IronSource.load(AdMobFullscreenTest.BAD);
        // Once the winner is picked, Unity's page is checked; then LevelPlay shows Unity's ad.
        assertEquals("BLOCKED", page.answerUntilBlocked(unityPage, interstitial, AdFormat.INTERSTITIAL));
        // A previous run counted 39 ads, none missed.
        LevelPlayMissedAdStorage.INSTANCE.storeMissedAd(new LevelPlayMissedAdData(AdFormat.INTERSTITIAL.getId(), 39, 0, 0, 0, new ArrayList<>(), ""));
        IronSource.adInfo = new AdInfo(unity);
        IronSource.show(activity);
        Robolectric.buildActivity(AdUnitActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // A full-screen ad's incident reaches the app 800 ms later, on the main looper's clock.
        assertTrue(SdkHost.await(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return blocked.size() == 2; }));
        assertTrue(app.contains("opened"));
        // The ad that opened was the winner: LevelPlay's statistics add it to the stored ones, no missed ad; each 40th is reported.
        assertTrue(SdkHost.await(() -> LevelPlayMissedAdStorage.INSTANCE.loadMissedAd(AdFormat.INTERSTITIAL).getTotalLoadedAdCounter() == 40));
        assertEquals(0, LevelPlayMissedAdStorage.INSTANCE.loadMissedAd(AdFormat.INTERSTITIAL).getMissedAdCounter());
        assertTrue(SdkHost.await(() -> host.events("lp_stat") == 1));
        // Then ironSource's ad, not the winner, opens: the statistics count it as a missed ad.
        IronSource.adInfo = new AdInfo(IronSource.impressionData);
        IronSource.opened();
        assertTrue(SdkHost.await(() -> LevelPlayMissedAdStorage.INSTANCE.loadMissedAd(AdFormat.INTERSTITIAL).getTotalLoadedAdCounter() == 41));
        assertEquals(1, LevelPlayMissedAdStorage.INSTANCE.loadMissedAd(AdFormat.INTERSTITIAL).getMissedAdCounter());
    }

    private static ImpressionData impression(String network, double revenue) throws Exception {
        return new ImpressionData(new JSONObject().put("auctionId", "1").put("adNetwork", network).put("precision", "BID").put("revenue", revenue));
    }

    private LevelPlayInterstitialListener levelPlayListener() {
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

    private BannerView.IListener appListener() {
        return new BannerView.IListener() {
            public void onBannerLoaded(BannerView view) { app.add("loaded"); }
            public void onBannerShown(BannerView view) { app.add("shown"); }
            public void onBannerClick(BannerView view) { app.add("clicked"); }
            public void onBannerFailedToLoad(BannerView view, BannerErrorInfo error) { app.add("failed"); }
            public void onBannerLeftApplication(BannerView view) { app.add("left"); }
        };
    }
}
