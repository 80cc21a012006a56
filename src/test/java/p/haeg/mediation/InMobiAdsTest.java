/*
 * Runs four InMobi formats through the facade on one started host and checks that each is blocked
 * with the adult-content reason while the app's own listeners still fire. Interstitial, banner and
 * rewarded ads are registered before they load, and their page is answered through PageStandIn
 * until the SDK reports BLOCKED. The native ad is loaded first and checked from its assets when it
 * is handed over. Incidents collect in one list in order, so each section reads its own index from
 * 0 to 3 and the sections must keep this order.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.ads.rendering.InMobiAdActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** InMobi ads handed to the facade: a page or assets that a block rule names are blocked. */
@RunWith(RobolectricTestRunner.class)
public class InMobiAdsTest {

    /**
     * A page whose only link points at the blocked host; every web-based format loads it.
     */
    static final String BAD = "<html><body><a href=\"https://bad-ads.example/land\">Buy</a></body></html>";
    /**
     * The reasons expected for every incident in this test.
     */
    static final AdBlockReason[] ADULT = {AdBlockReason.ADULT_CONTENT};

    private final SdkHost host = new SdkHost();
    private final PageStandIn page = new PageStandIn();
    /**
     * Shared by all sections, so each index depends on how many blocks came before it.
     */
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();
    /**
     * Records the app's listener callbacks, which shows that registering an ad with the facade
     * still lets them through.
     */
    private final List<String> appHeard = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void blocksInMobiAdsThatARuleNames() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        // Interstitial: the page is found by reflection in the ad's WebView once it loads.
        InMobiInterstitial interstitial = new InMobiInterstitial(RuntimeEnvironment.getApplication(), 1L);
        // The listener is set before registration, so the check below shows that it survives the
        // facade taking over the ad.
        interstitial.setListener(new InterstitialAdEventListener() {
            @Override public void onAdLoadSucceeded(InMobiInterstitial ad, AdMetaInfo info) { appHeard.add("interstitial loaded"); }
        });
        // Registration comes before load, so the page can be watched as it arrives.
        AppHarbr.addInterstitial(AdSdk.INMOBI, interstitial, null, blocked::add);
        interstitial.load(BAD);
        // The page is answered on the ad's own WebView, while the ad object is what the result is
        // kept under.
        assertEquals("BLOCKED", page.answerUntilBlocked(interstitial.webView, interstitial, AdFormat.INTERSTITIAL));
        assertArrayEquals(ADULT, blocked.get(0).getBlockReasons());
        assertTrue(appHeard.contains("interstitial loaded"));

        // Banner: the page is the WebView inside the banner view (the holder keeps the app's listener).
        InMobiBanner banner = new InMobiBanner(RuntimeEnvironment.getApplication(), 2L);
        banner.setListener(new BannerAdEventListener() {
            @Override public void onAdLoadSucceeded(InMobiBanner ad, AdMetaInfo info) { appHeard.add("banner loaded"); }
        });
        AppHarbr.addBanner(AdSdk.INMOBI, banner, null, blocked::add);
        banner.load(BAD);
        // For a banner, the view itself is passed as the root in which the page is found.
        assertEquals("BLOCKED", page.answerUntilBlocked(banner, banner, AdFormat.BANNER));
        assertArrayEquals(ADULT, blocked.get(1).getBlockReasons());
        assertTrue(appHeard.contains("banner loaded"));

        // Rewarded: the page is watched in InMobi's ad Activity once the ad shows.
        InMobiInterstitial rewarded = new InMobiInterstitial(RuntimeEnvironment.getApplication(), 4L);
        rewarded.setListener(new InterstitialAdEventListener() {
            @Override public void onRewardsUnlocked(InMobiInterstitial ad, Map<Object, Object> rewards) { appHeard.add("rewarded"); }
        });
        AppHarbr.addRewardedAd(AdSdk.INMOBI, rewarded, null, blocked::add);
        rewarded.load(BAD);
        // Showing starts InMobi's ad Activity, and Robolectric only records the intent, so the
        // Activity is built from the next started intent.
        rewarded.show();
        InMobiAdActivity shown = Robolectric.buildActivity(InMobiAdActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The Activity's decor view is the root searched for the page.
        assertEquals("BLOCKED", page.answerUntilBlocked(shown.getWindow().getDecorView(), rewarded, AdFormat.REWARDED));
        assertArrayEquals(ADULT, blocked.get(2).getBlockReasons());
        // The reward is granted after the block, and the app's reward callback is still expected
        // to fire.
        rewarded.reward();
        assertTrue(appHeard.contains("rewarded"));

        // Native: the loaded ad's assets are checked as JSON when the app hands it over.
        InMobiNative nativeAd = new InMobiNative(3L);
        // Unlike the other formats, the native ad is loaded before it is handed over, because its
        // assets are what get checked.
        nativeAd.load("{\"title\":\"Buy\",\"iconUrl\":\"https://bad-ads.example/icon.png\"}");
        AppHarbr.addNativeAd(AdSdk.INMOBI, nativeAd, null, blocked::add);
        // The state is asserted straight after the handover, while the fourth incident, after the
        // three earlier blocks, is polled for below.
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getResult(nativeAd, AdFormat.NATIVE).getAdStateResult());
        assertTrue(SdkHost.await(() -> blocked.size() == 4));
        assertArrayEquals(ADULT, blocked.get(3).getBlockReasons());
    }
}
