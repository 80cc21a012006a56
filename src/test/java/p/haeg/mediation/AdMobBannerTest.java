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
    /**
     * Written from SDK callbacks and read while polling, hence a thread-safe copy-on-write list.
     */
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();
    /**
     * Entries carry the banner's hashCode, so each load's app callback can be told apart.
     */
    private final List<String> appHeard = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void blockRuleBlocksReportRuleReportsCleanPageVerified() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        // The bad-ads host is under a block rule, so one incident with ADULT_CONTENT is expected.
        load("https://bad-ads.example/landing", "BLOCKED");
        assertEquals(1, blocked.size());
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(0).getBlockReasons());

        load("https://report-only.example/landing", "REPORTED");
        // A report-only rule gives REPORTED without an incident, so the count stays at 1.
        assertEquals(1, blocked.size());

        AdView clean = load("https://shop.example/landing", "VERIFIED");
        // The app's own onAdLoaded still runs after its listener was given to the facade.
        assertTrue(appHeard.contains("loaded " + clean.hashCode()));

        // An Ad Manager banner goes through its own holder and handler.
        AdManagerAdView gam = load(AdSdk.GAM, new AdManagerAdView(RuntimeEnvironment.getApplication()), "https://bad-ads.example/landing", "BLOCKED");
        // The Ad Manager banner's block brings the count to 2; the clean one after it leaves it at
        // 2.
        assertEquals(2, blocked.size());
        assertTrue(appHeard.contains("loaded " + gam.hashCode()));
        load(AdSdk.GAM, new AdManagerAdView(RuntimeEnvironment.getApplication()), "https://shop.example/landing", "VERIFIED");
        assertEquals(2, blocked.size());
    }

    private AdView load(String link, String expected) throws InterruptedException {
        return load(AdSdk.ADMOB, new AdView(RuntimeEnvironment.getApplication()), link, expected);
    }

    /** Loads the banner and waits for its final verdict and its analyzed report: a page is verified when attached, then its links are matched. */
    private <V extends BaseAdView> V load(AdSdk sdk, V banner, String link, String expected) throws InterruptedException {
        banner.setAdUnitId("banner-unit");
        banner.setAdSize(new AdSize(320, 50));
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                appHeard.add("loaded " + banner.hashCode());
            }
        });
        // The app's listener is set on the banner first so the facade receives it through
        // getAdListener; the facade's return value isn't set back on the banner here.
        AppHarbr.addBanner(sdk, banner, banner.getAdListener(), blocked::add);
        banner.loadAd("<html><body><a href=\"" + link + "\">Buy</a></body></html>",
                new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", Collections.emptyList()));
        // The request count is read before waiting, so only a report sent after this load ends the
        // wait: with 3 requests before, the wait needs a fourth and a matching verdict.
        int reports = host.backend.received("/api/init").size();
        assertTrue(SdkHost.await(() -> {
            // Answered on every poll, since the SDK may query the page more than once before it
            // reaches a verdict.
            page.answer(banner);
            return expected.equals(verdict(banner)) && host.backend.received("/api/init").size() > reports;
        }));
        return banner;
    }

    private static String verdict(BaseAdView banner) {
        // String.valueOf turns a missing result into "null", so the comparison keeps polling
        // instead of throwing until a verdict is set.
        return String.valueOf(AppHarbr.getResult(banner, AdFormat.BANNER).getAdStateResult());
    }
}
