/*
 * Hands myTarget ads of each format to the facade with creatives that point at bad-ads.example,
 * and asserts each ends BLOCKED while the app still hears its own callbacks. For full-screen ads,
 * the facade's returned listener is set on the myTarget ad, so myTarget's callbacks pass through
 * the SDK before reaching the app's listener. HTML pages and banners are answered by PageStandIn,
 * while JSON creatives need no page. After each full-screen block, the main looper is advanced by
 * one second so its incident lands, and the running count in blocked tracks every ad. The last
 * case nests a myTarget ad inside a MAX ad, with the test calling MAX's listener itself.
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
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.appharbr.sdk.engine.AdStateResult;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.my.target.ads.InterstitialAd;
import com.my.target.ads.MyTargetView;
import com.my.target.ads.Reward;
import com.my.target.ads.RewardedAd;
import com.my.target.common.models.IAdLoadingError;
import com.my.target.nativeads.NativeAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** myTarget ads handed to the facade: a creative that a block rule names is blocked, and the app still hears its ad. */
@RunWith(RobolectricTestRunner.class)
public class MyTargetAdsTest {

    /**
     * A JSON creative whose trackingLink is on bad-ads.example; it is shared by the JSON
     * interstitial, the rewarded ad and the MAX-served interstitial.
     */
    static final String BAD_JSON = "{\"title\":\"Buy\",\"description\":\"Now\",\"trackingLink\":\"https://bad-ads.example/land\"}";

    private final SdkHost host = new SdkHost();
    /**
     * Appended by incident callbacks and polled by the test thread; one incident per blocked ad,
     * counted through to six.
     */
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();
    /**
     * Plain strings recorded by the app-side listeners, so waits can check that the app still
     * heard each ad.
     */
    private final List<String> appHeard = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void blocksMyTargetCreativesThatARuleNames() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        // Interstitial with an HTML creative: checked in the ad's page once it shows.
        InterstitialAd.InterstitialAdListener app = new InterstitialAd.InterstitialAdListener() {
            // Records the slot id because this listener serves slots 1, 5 and 6, and each wait
            // must tell them apart.
            @Override public void onLoad(InterstitialAd ad) { appHeard.add("interstitial loaded " + ad.slotId); }
            @Override public void onNoAd(IAdLoadingError error, InterstitialAd ad) { }
            @Override public void onClick(InterstitialAd ad) { }
            @Override public void onDisplay(InterstitialAd ad) { appHeard.add("interstitial shown"); }
            @Override public void onDismiss(InterstitialAd ad) { }
            @Override public void onVideoCompleted(InterstitialAd ad) { }
        };
        InterstitialAd interstitial = new InterstitialAd(1);
        // The facade's wrapper, not app itself, becomes myTarget's listener, so loads and shows
        // reach app only through the SDK.
        interstitial.setListener((InterstitialAd.InterstitialAdListener) AppHarbr.addInterstitial(AdSdk.MYTARGET, interstitial, app, blocked::add));
        // HTML creatives are checked only after showing, so this load must still reach the app.
        interstitial.hostLoad("<html><body><a href=\"https://bad-ads.example/x\">Buy</a></body></html>");
        assertTrue(SdkHost.await(() -> appHeard.contains("interstitial loaded 1")));
        interstitial.hostShow(new WebView(RuntimeEnvironment.getApplication()));
        assertEquals("BLOCKED", new PageStandIn().answerUntilBlocked(interstitial.page, interstitial, AdFormat.INTERSTITIAL));
        // Both conditions must hold, so a block that swallowed onDisplay would fail here.
        assertTrue(SdkHost.await(() -> blocked.size() == 1 && appHeard.contains("interstitial shown")));
        // Exactly one reason is expected, and it is ADULT_CONTENT.
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(0).getBlockReasons());

        // Interstitial with a JSON creative: the JSON verifier checks its landing page once loaded.
        InterstitialAd jsonInterstitial = new InterstitialAd(5);
        jsonInterstitial.setListener((InterstitialAd.InterstitialAdListener) AppHarbr.addInterstitial(AdSdk.MYTARGET, jsonInterstitial, app, blocked::add));
        jsonInterstitial.hostLoad(BAD_JSON);
        // A JSON creative is blocked at load, yet the app still hears the load of slot 5.
        assertTrue(SdkHost.await(() -> AppHarbr.getResult(jsonInterstitial, AdFormat.INTERSTITIAL).getAdStateResult() == AdStateResult.BLOCKED
                && appHeard.contains("interstitial loaded 5")));
        // Advances the main looper's clock past the full-screen incident's delay, so the count
        // below is final.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Expected is 1 from the HTML interstitial plus 1 from this one, making 2.
        assertEquals(2, blocked.size());

        // Rewarded with a JSON creative: its landing page checked when it shows.
        RewardedAd rewarded = new RewardedAd(2);
        rewarded.setListener((RewardedAd.RewardedAdListener) AppHarbr.addRewardedAd(AdSdk.MYTARGET, rewarded,
                new RewardedAd.RewardedAdListener() {
                    @Override public void onLoad(RewardedAd ad) { appHeard.add("rewarded loaded"); }
                    @Override public void onNoAd(IAdLoadingError error, RewardedAd ad) { }
                    @Override public void onClick(RewardedAd ad) { }
                    @Override public void onDisplay(RewardedAd ad) { appHeard.add("rewarded shown"); }
                    @Override public void onDismiss(RewardedAd ad) { }
                    @Override public void onReward(Reward reward, RewardedAd ad) { }
                }, blocked::add));
        rewarded.hostLoad(BAD_JSON);
        assertTrue(SdkHost.await(() -> appHeard.contains("rewarded loaded")));
        // Shows without a view; the rewarded JSON's landing page is checked on this show.
        rewarded.hostShow();
        assertTrue(SdkHost.await(() -> AppHarbr.getResult(rewarded, AdFormat.REWARDED).getAdStateResult() == AdStateResult.BLOCKED
                && appHeard.contains("rewarded shown")));
        // Same delay as for the interstitial, so the third incident is counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, blocked.size());

        // Native: its assets, with an icon on the blocked host.
        NativeAd nativeAd = new NativeAd(3);
        // Loaded before registering, so the facade receives an ad whose assets already exist;
        // there is no app listener (null).
        nativeAd.hostLoad("{\"title\":\"Buy\",\"icon\":\"https://bad-ads.example/icon.png\"}");
        AppHarbr.addNativeAd(AdSdk.MYTARGET, nativeAd, null, blocked::add);
        assertTrue(SdkHost.await(() -> AppHarbr.getResult(nativeAd, AdFormat.NATIVE).getAdStateResult() == AdStateResult.BLOCKED));

        // Banner: the page in the view, checked by its links.
        MyTargetView banner = new MyTargetView(RuntimeEnvironment.getApplication(), 4);
        // The app's banner listener is set directly and not wrapped, since addBanner gets null;
        // the load must still reach it.
        banner.setListener(new MyTargetView.MyTargetViewListener() {
            @Override public void onLoad(MyTargetView view) { appHeard.add("banner loaded"); }
            @Override public void onNoAd(IAdLoadingError error, MyTargetView view) { }
            @Override public void onShow(MyTargetView view) { }
            @Override public void onClick(MyTargetView view) { }
        });
        AppHarbr.addBanner(AdSdk.MYTARGET, banner, null, blocked::add);
        banner.hostLoad("<html><body><a href=\"https://bad-ads.example/x\">Buy</a></body></html>", PageStandIn.locationPage(RuntimeEnvironment.getApplication()));
        // The banner is passed both as the view holding the WebView and as the ad whose result is
        // read.
        assertEquals("BLOCKED", new PageStandIn().answerUntilBlocked(banner, banner, AdFormat.BANNER));
        assertTrue(appHeard.contains("banner loaded"));

        // The JSON interstitial served by myTarget inside MAX: the factory picks myTarget's handler.
        InterstitialAd served = new InterstitialAd(6);
        // Plain app listener: this myTarget ad is reached through MAX's ad, not registered with
        // the facade.
        served.setListener(app);
        served.hostLoad(BAD_JSON);
        MaxInterstitialAd max = new MaxInterstitialAd("max-inter");
        max.setListener((MaxAdListener) AppHarbr.addInterstitial(AdSdk.MAX, max, new MaxAdListener() {
            public void onAdLoaded(MaxAd ad) { appHeard.add("max loaded"); }
            public void onAdDisplayed(MaxAd ad) { }
            public void onAdHidden(MaxAd ad) { }
            public void onAdClicked(MaxAd ad) { }
            public void onAdLoadFailed(String adUnitId, MaxError error) { }
            public void onAdDisplayFailed(MaxAd ad, MaxError error) { }
        }, blocked::add));
        // Carries the myTarget ad in a field and names the network, the two things MAX's ad holds
        // here for the SDK to pick myTarget's handler.
        max.ad = new MaxAd("max-inter", null) {
            final Object adapterAd = served;
            { networkName = "MyTarget"; }
        };
        // The test plays MAX, calling the facade's wrapped listener with the served ad.
        max.listener.onAdLoaded(max.ad);
        assertTrue(SdkHost.await(() -> AppHarbr.getResult(max, AdFormat.INTERSTITIAL).getAdStateResult() == AdStateResult.BLOCKED
                && appHeard.contains("max loaded")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Counting up: 3 after the rewarded ad, then native, banner and this ad make 6.
        assertEquals(6, blocked.size());
    }
}
