/*
 * Runs the direct-mediation verifier for AdMost banners against two AdMob banners after the SDK
 * host reports it is initialized. For the first banner, verifyAd answers WAIT_FOR_DIAGNOSING at
 * once, and the verdict reaches the listener only after tracking starts. For the second, with a
 * 200 ms timeout, the only thing heard is a TIMEOUT. Each listener from listener() appends a
 * readable line to the shared heard list, which the test thread polls or reads after a sleep.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A mediation platform (AdMost) verifies the AdMob banners it mediates through the verifier the SDK's
 * direct-mediation manager gives it (every platform's verifiers: MediationVerifiersTest).
 */
@RunWith(RobolectricTestRunner.class)
public class MediationVerifyTest {

    /**
     * HTML creative for the second banner; the test expects it never to be verified in time, only
     * timed out.
     */
    static final String BAD = "<html><body><a href=\"https://bad-ads.example/landing\">Buy</a></body></html>";
    /**
     * Started inside the test and stopped in stop(), so each test has its own host.
     */
    private final SdkHost host = new SdkHost();
    /** What the mediation platform's adapter hears. */
    final List<String> heard = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        // JUnit runs this after the test even when an assertion fails, so the host is always
        // stopped.
        host.stop();
    }

    @Test
    public void aSilentAdTimesOutACleanOneIsVerifiedOnceTracked() throws Exception {
        host.start(true);
        // The facade is used only after initialized turns true; await's result is asserted, so the
        // test fails if it never does.
        assertTrue(SdkHost.await(host.initialized::get));

        // A banner whose ad data is JSON (the SDK config's adSdks.admob.banner.data rule finds it) and names no rule.
        AdView clean = banner("{\"ct\":\"cr-2\",\"click\":\"https://shop.example/landing\"}");
        // The verifier is asked for with AdMost as the mediating platform, the banner format and
        // the ad it will check.
        AdVerifier verifier = AppHarbr.useAsDirectMediation().getAdVerifier(AdSdk.ADMOST, AdFormat.BANNER, clean);
        // The 5000 ms timeout is far longer than the check takes, so no TIMEOUT line is expected;
        // the verdict comes later through the listener, not in this return value.
        assertEquals(VerificationStatus.WAIT_FOR_DIAGNOSING, verify(verifier, clean, 5000L));
        // The mediated network is AdMob, and sdkName comes back as "AdMob" in the expected
        // "[verified AdMob]".
        verifier.startTrackingWithListener(clean, null, AdSdk.ADMOB, "admost-banner", null, null, null, null, listener());
        assertTrue(SdkHost.await(() -> !heard.isEmpty()));
        // The list must hold exactly one entry; a second verified callback would give "[verified
        // AdMob, verified AdMob]" and fail.
        assertEquals("[verified AdMob]", heard.toString());

        // This AdMob banner's page is attached on the main thread, which the app keeps busy past the platform's timeout.
        heard.clear();
        AdView silent = banner(BAD);
        // The immediate status is ignored; only the listener's answer after the 200 ms timeout
        // matters here.
        verify(AppHarbr.useAsDirectMediation().getAdVerifier(AdSdk.ADMOST, AdFormat.BANNER, silent), silent, 200L);
        // A real sleep of five times the timeout, so the timeout can fire before the list is read.
        Thread.sleep(1000);
        // Only the timeout entry: no verified or incident line may come in the second.
        assertEquals("[not verified TIMEOUT]", heard.toString());
    }

    AdView banner(String creative) {
        AdView adView = new AdView(RuntimeEnvironment.getApplication());
        adView.setAdUnitId("admob-banner");
        // The creative string is passed as the banner's ad data before the verifier sees the view.
        adView.loadAd(creative, null);
        return adView;
    }

    VerificationStatus verify(AdVerifier verifier, Object ad, long timeoutMillis) {
        // The app-side listener is wrapped in an AdVerificationListener that carries the timeout,
        // and the status verifyAd returns at once is passed back.
        return verifier.verifyAd(ad, null, AdSdk.ADMOB, "admost-banner", null, null, null, null,
                new AdVerificationListener(listener(), timeoutMillis));
    }

    /**
     * Set from onAdIncident's creativeId; volatile because the callback thread writes it.
     */
    volatile String incidentCreativeId;

    /**
     * A new listener on each call, all writing to heard as "verified <sdk>", "not verified
     * <reason>" or "incident <sdk> [reasons]".
     */
    AdQualityListener listener() {
        return new AdQualityListener() {
            public void onAdVerified(Object view, AdFormat adFormat, int sdkId, String sdkName, long timestamp) {
                heard.add("verified " + sdkName);
            }

            public void onAdNotVerified(Object view, AdFormat adFormat, DirectMediationAdNotVerifyReason reason, int sdkId, String sdkName, long timestamp) {
                heard.add("not verified " + reason);
            }

            public void onAdIncident(Object view, AdFormat adFormat, String adUnitId, int sdkId, String sdkName, String creativeId,
                                     AdBlockReason[] blockReasons, AdBlockReason[] reportReasons, long timestamp) {
                incidentCreativeId = creativeId;
                heard.add("incident " + sdkName + " " + Arrays.toString(blockReasons));
            }

            public void onAdIncidentOnDisplay(Object view, AdFormat adFormat, String adUnitId, int sdkId, String sdkName, String creativeId,
                                              AdBlockReason[] blockReasons, AdBlockReason[] reportReasons, long timestamp) {
                heard.add("incident on display " + sdkName + " " + Arrays.toString(blockReasons));
            }
        };
    }
}
