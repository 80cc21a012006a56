package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A MAX banner handed to the facade, served by AppLovin: its page is checked in the banner's WebView. */
@RunWith(RobolectricTestRunner.class)
public class MaxBannerTest {

    private final SdkHost host = new SdkHost();
    private final PageStandIn page = new PageStandIn();
    private final List<String> app = new CopyOnWriteArrayList<>();
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void aBadBannerIsBlockedAndTheAppListenerStillWorks() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        MaxAdView banner = new MaxAdView("max-banner", RuntimeEnvironment.getApplication());
        // The cast is needed because addBanner returns Object, and the banner takes a
        // MaxAdViewAdListener.
        banner.setListener((MaxAdViewAdListener) AppHarbr.addBanner(AdSdk.MAX, banner, appListener(), blocked::add));
        banner.load("<html><body><a href=\"https://bad-ads.example/x\">Buy</a></body></html>");
        // answer runs on each poll until the first incident lands.
        assertTrue(SdkHost.await(() -> {
            page.answer(banner);
            return !blocked.isEmpty();
        }));
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(0).getBlockReasons());
        // String.valueOf keeps a null state from throwing; such a state would compare as "null"
        // and fail.
        assertEquals("BLOCKED", String.valueOf(AppHarbr.getResult(banner, AdFormat.BANNER).getAdStateResult()));
        // The click comes after the block, so hearing "clicked" shows the SDK's listener still
        // passes events on.
        banner.click();
        assertTrue(app.containsAll(List.of("loaded", "clicked")));
    }

    /**
     * Every event records a word, but only loaded and clicked are asserted.
     */
    private MaxAdViewAdListener appListener() {
        return new MaxAdViewAdListener() {
            public void onAdLoaded(MaxAd ad) { app.add("loaded"); }
            public void onAdDisplayed(MaxAd ad) { app.add("displayed"); }
            public void onAdHidden(MaxAd ad) { app.add("hidden"); }
            public void onAdClicked(MaxAd ad) { app.add("clicked"); }
            public void onAdLoadFailed(String adUnitId, MaxError error) { app.add("failed"); }
            public void onAdDisplayFailed(MaxAd ad, MaxError error) { app.add("display failed"); }
            public void onAdExpanded(MaxAd ad) { app.add("expanded"); }
            public void onAdCollapsed(MaxAd ad) { app.add("collapsed"); }
        };
    }
}
