package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.appharbr.sdk.engine.mediators.adcolony.banner.AdColonyBannerWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * AdColony ads handed to the facade, and a rewarded one verified for a mediation platform: a page that a block
 * rule names is blocked (a full-screen one once it opens).
 */
@RunWith(RobolectricTestRunner.class)
public class AdColonyAdsTest {

    static final String BAD = "<html><body><a href=\"https://bad-ads.example/land\">Buy</a></body></html>";

    private final SdkHost host = new SdkHost();
    private final PageStandIn page = new PageStandIn();
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();
    private final List<String> appHeard = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void blocksAnAdColonyPageThatARuleNames() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        AdColonyInterstitial interstitial = new AdColonyInterstitial(RuntimeEnvironment.getApplication(), "zone-1");
        interstitial.setListener((AdColonyInterstitialListener) AppHarbr.addInterstitial(AdSdk.ADCOLONY, interstitial, new AdColonyInterstitialListener() {
            @Override public void onRequestFilled(AdColonyInterstitial ad) { appHeard.add("filled"); }
            @Override public void onOpened(AdColonyInterstitial ad) { appHeard.add("opened"); }
        }, blocked::add));
        interstitial.load(BAD);
        interstitial.show();
        // The page is polled for in the shown ad; its incident reaches the app 800 ms later.
        assertTrue(SdkHost.await(() -> {
            page.answer(interstitial.webView);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !blocked.isEmpty();
        }));
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(0).getBlockReasons());
        assertTrue(appHeard.containsAll(List.of("filled", "opened")));

        // Banner: the page is the WebView inside the filled banner view.
        AdColonyBannerWrapper wrapper = new AdColonyBannerWrapper(new FrameLayout(RuntimeEnvironment.getApplication()));
        AdColonyAdView banner = new AdColonyAdView(RuntimeEnvironment.getApplication(), "zone-2");
        banner.setListener((AdColonyAdViewListener) AppHarbr.addBanner(AdSdk.ADCOLONY, wrapper, new AdColonyAdViewListener() {
            @Override public void onRequestFilled(AdColonyAdView ad) { appHeard.add("banner filled"); }
        }, blocked::add));
        banner.load(BAD);
        assertEquals("BLOCKED", page.answerUntilBlocked(banner, wrapper, AdFormat.BANNER));
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(1).getBlockReasons());
        assertTrue(appHeard.contains("banner filled"));

        // Rewarded has no facade path: a mediation platform (Appodeal) has the SDK verify it, and its page is
        // checked when it shows (the page answers each script at once: the SDK evaluates several together here).
        MediationVerifyTest platform = new MediationVerifyTest();
        AdColonyInterstitial rewarded = new AdColonyInterstitial(page.answeringPage(RuntimeEnvironment.getApplication()), "zone-3");
        rewarded.load(BAD);
        AdVerifier verifier = AppHarbr.useAsDirectMediation().getAdVerifier(AdSdk.APPODEAL, AdFormat.REWARDED, rewarded);
        verifier.verifyAd(rewarded, null, AdSdk.ADCOLONY, "zone-3", null, null, null, null, new AdVerificationListener(platform.listener(), 5000L));
        verifier.startTrackingWithListener(rewarded, null, AdSdk.ADCOLONY, "zone-3", null, null, null, null, platform.listener());
        assertTrue(SdkHost.await(() -> platform.heard.toString().contains("incident")));
        // (The platform hears it verified when the page attaches, before its links are matched.)
        assertTrue(platform.heard.toString(), platform.heard.get(platform.heard.size() - 1).endsWith("[ADULT_CONTENT]"));
    }
}
