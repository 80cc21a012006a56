package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** AdMob and Ad Manager banners handed to the SDK through the facade: the links of their pages meet the backend's rules. */
@RunWith(RobolectricTestRunner.class)
public class AdMobBannerTest {

    private final SdkHost host = new SdkHost();
    private final PageStandIn page = new PageStandIn();
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();
    private final List<String> appHeard = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void blockRuleBlocksReportRuleReportsCleanPageStaysWatched() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        AdView bad = load("https://bad-ads.example/landing");
        assertEquals("BLOCKED", verdict(bad));
        assertEquals(1, blocked.size());
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(0).getBlockReasons());

        AdView reported = load("https://report-only.example/landing");
        assertEquals("REPORTED", verdict(reported));
        assertEquals(1, blocked.size());

        // The WebView path keeps watching a clean page: only a match closes its verdict.
        AdView clean = load("https://shop.example/landing");
        assertEquals("UNKNOWN", verdict(clean));
        assertTrue(appHeard.contains("loaded " + clean.hashCode()));

        // An Ad Manager banner goes through its own holder and handler.
        AdManagerAdView gam = load(AdSdk.GAM, new AdManagerAdView(RuntimeEnvironment.getApplication()), "https://bad-ads.example/landing");
        assertEquals("BLOCKED", verdict(gam));
        assertEquals(2, blocked.size());
        assertTrue(appHeard.contains("loaded " + gam.hashCode()));
    }

    private AdView load(String link) throws InterruptedException {
        return load(AdSdk.ADMOB, new AdView(RuntimeEnvironment.getApplication()), link);
    }

    private <V extends BaseAdView> V load(AdSdk sdk, V banner, String link) throws InterruptedException {
        banner.setAdUnitId("banner-unit");
        banner.setAdSize(new AdSize(320, 50));
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                appHeard.add("loaded " + banner.hashCode());
            }
        });
        AppHarbr.addBanner(sdk, banner, banner.getAdListener(), blocked::add);
        banner.loadAd("<html><body><a href=\"" + link + "\">Buy</a></body></html>",
                new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", Collections.emptyList()));
        SdkHost.await(() -> {
            page.answer(banner);
            return !"UNKNOWN".equals(verdict(banner));
        });
        return banner;
    }

    private static String verdict(BaseAdView banner) {
        return String.valueOf(AppHarbr.getResult(banner, AdFormat.BANNER).getAdStateResult());
    }
}
