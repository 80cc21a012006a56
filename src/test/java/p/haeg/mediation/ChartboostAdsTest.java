package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.chartboost.sdk.ads.Banner;
import com.chartboost.sdk.ads.Interstitial;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Base64;

/**
 * Chartboost has no facade path: a mediation platform (Appodeal) has the SDK verify the Chartboost
 * ads it mediates: a full-screen ad whose response has no markup is checked as JSON at once, one with VAST
 * markup as VAST, a banner's page
 * once it is tracked.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartboostAdsTest {

    private final SdkHost host = new SdkHost();
    private final MediationVerifyTest platform = new MediationVerifyTest();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void aLandingPageOrPageThatARuleNamesIsAnIncident() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));
        String vast = "{\"{% crid %}\":\"cr-2\",\"{% video_link %}\":\"https://cdn.example/v.mp4\",\"{% encoding %}\":\"base64\",\"{% adm %}\":\""
                + Base64.getEncoder().encodeToString(PrebidAdsTest.VAST.getBytes()) + "\"}";
        for (String response : new String[]{"{\"{% crid %}\":\"cr-1\",\"link\":\"https://bad-ads.example/land\"}", vast})
        for (AdFormat format : new AdFormat[]{AdFormat.INTERSTITIAL, AdFormat.REWARDED}) {
            Interstitial ad = new Interstitial("cb-" + format);
            ad.load(response);
            platform.heard.clear();
            AdVerifier verifier = AppHarbr.useAsDirectMediation().getAdVerifier(AdSdk.APPODEAL, format, ad);
            verifier.verifyAd(ad, null, AdSdk.CHARTBOOST, "cb-unit", null, null, null, null,
                    new AdVerificationListener(platform.listener(), 5000L));
            assertTrue(SdkHost.await(() -> !platform.heard.isEmpty()));
            assertEquals(format.name(), "[incident Chartboost [ADULT_CONTENT]]", platform.heard.toString());
        }

        // A link that a report-only rule names: the app hears it verified with no block reason, the backend gets a report (b=false).
        Interstitial reported = new Interstitial("cb-report");
        reported.load("{\"{% crid %}\":\"cr-3\",\"link\":\"https://report-only.example/land\"}");
        platform.heard.clear();
        AppHarbr.useAsDirectMediation().getAdVerifier(AdSdk.APPODEAL, AdFormat.INTERSTITIAL, reported).verifyAd(reported, null,
                AdSdk.CHARTBOOST, "cb-unit", null, null, null, null, new AdVerificationListener(platform.listener(), 5000L));
        assertTrue(SdkHost.await(() -> platform.heard.size() == 2));
        assertEquals("[verified Chartboost, incident Chartboost []]", platform.heard.toString());
        assertTrue("no report", SdkHost.await(() -> host.backend.received("/api/report").stream()
                .anyMatch(r -> r.body.contains("&bdmn=report-only.example&") && r.body.endsWith("&b=false"))));

        // A banner: its page is checked once the platform starts tracking it (the page answers each script at once).
        Banner banner = new Banner(new PageStandIn().answeringPage(RuntimeEnvironment.getApplication()), "cb-banner");
        banner.load("<html><body><a href=\"https://bad-ads.example/land\">Buy</a></body></html>");
        platform.heard.clear();
        AdVerifier verifier = AppHarbr.useAsDirectMediation().getAdVerifier(AdSdk.APPODEAL, AdFormat.BANNER, banner);
        verifier.verifyAd(banner, null, AdSdk.CHARTBOOST, "cb-unit", null, null, null, null, new AdVerificationListener(platform.listener(), 5000L));
        verifier.startTrackingWithListener(banner, null, AdSdk.CHARTBOOST, "cb-unit", null, null, null, null, platform.listener());
        assertTrue(SdkHost.await(() -> platform.heard.toString().contains("incident")));
        // (It is heard verified when the page attaches, before its links are matched.)
        assertTrue(platform.heard.toString(), platform.heard.get(platform.heard.size() - 1).endsWith("[ADULT_CONTENT]"));
    }
}
