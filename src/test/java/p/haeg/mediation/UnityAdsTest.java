package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Unity Ads handed to the facade: a banner's page is checked in the banner's WebView. */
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
    public void aBadBannerIsBlockedAndTheAppListenerStillWorks() throws Exception {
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
