package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdExtendedListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.ResponseInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Collections;

/** Samples: a report marked "sample", sent at the format's sample rate (a banner's once the banner is let go). */
@RunWith(RobolectricTestRunner.class)
public class SampleReportTest {

    private final SdkHost host = new SdkHost();
    private final PageStandIn page = new PageStandIn();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void sampleIsSentAtRateOneAndNotAtRateZero() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        // The backend's config (stubs/backend/data/config.json) samples no banner: bannerRate 0.
        AppHarbr.removeAd(load("unit-rate-0"), AdFormat.BANNER);
        SdkConfigHolder.INSTANCE.getBlockListProvider().getJson().put("bannerRate", 1);
        AppHarbr.removeAd(load("unit-rate-1"), AdFormat.BANNER);

        assertTrue(SdkHost.await(() -> samples("unit-rate-1") > 0));
        assertEquals(0, samples("unit-rate-0"));

        // A JSON creative (a Meta interstitial): its sample carries the creative and goes out at once.
        SdkConfigHolder.INSTANCE.getBlockListProvider().getJson().put("fullscreenRate", 1);
        InterstitialAd meta = new InterstitialAd("meta-inter");
        meta.setListener((InterstitialAdExtendedListener) AppHarbr.addInterstitial(AdSdk.FACEBOOK, meta,
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{InterstitialAdExtendedListener.class}, (p, m, a) -> null),
                info -> { }));
        meta.load("{\"ct\":\"cr-9\"}");
        assertTrue(SdkHost.await(() -> samples("content=%7B%22ct%22%3A%22cr-9%22%7D") > 0));
    }

    /** The sample reports whose body contains this text. */
    private long samples(String part) {
        return host.backend.received("/api/report").stream()
                .filter(r -> r.body.contains("r=sample") && r.body.contains(part)).count();
    }

    /** Loads a banner of this ad unit and lets its page answer the SDK's reads. */
    private AdView load(String unit) throws InterruptedException {
        AdView banner = new AdView(RuntimeEnvironment.getApplication());
        banner.setAdUnitId(unit);
        banner.setAdSize(new AdSize(320, 50));
        banner.setAdListener(new AdListener() {
        });
        AppHarbr.addBanner(AdSdk.ADMOB, banner, banner.getAdListener(), info -> { });
        banner.loadAd("<html><body><a href=\"https://shop.example/\">Buy</a></body></html>",
                new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", Collections.emptyList()));
        SdkHost.await(() -> {
            page.answer(banner);
            return host.backend.received("/api/init").stream().anyMatch(r -> r.body.contains(unit));
        });
        // The page keeps answering the sample's reads (location, tag) for two seconds more.
        long until = System.currentTimeMillis() + 2000;
        SdkHost.await(() -> {
            page.answer(banner);
            return System.currentTimeMillis() > until;
        });
        return banner;
    }
}
