package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * AdMost verifies the AdMob banners it mediates whose ad data is JSON (the SDK config's
 * adSdks.admob.banner.data rule finds it): the SDK asks it to wait, then gives the verdict.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationVerdictTest {

    private final SdkHost host = new SdkHost();
    /** The mediation platform's adapter. */
    private final MediationVerifyTest platform = new MediationVerifyTest();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void aBlockedCreativeGivesAnIncidentACleanOneIsVerified() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        AdView bad = platform.banner("{\"ct\":\"cr-1\",\"click\":\"https://bad-ads.example/landing\"}");
        AdVerifier verifier = AppHarbr.useAsDirectMediation().getAdVerifier(AdSdk.ADMOST, AdFormat.BANNER, bad);
        assertEquals(VerificationStatus.WAIT_FOR_DIAGNOSING, platform.verify(verifier, bad, 5000L));
        assertTrue(SdkHost.await(() -> !platform.heard.isEmpty()));
        assertEquals("[incident AdMob [ADULT_CONTENT]]", platform.heard.toString());

        platform.heard.clear();
        AdView clean = platform.banner("{\"ct\":\"cr-2\",\"click\":\"https://shop.example/landing\"}");
        verifier = AppHarbr.useAsDirectMediation().getAdVerifier(AdSdk.ADMOST, AdFormat.BANNER, clean);
        assertEquals(VerificationStatus.WAIT_FOR_DIAGNOSING, platform.verify(verifier, clean, 5000L));
        verifier.startTrackingWithListener(clean, null, AdSdk.ADMOB, "admost-banner", null, null, null, null, platform.listener());
        assertTrue(SdkHost.await(() -> !platform.heard.isEmpty()));
        assertEquals("[verified AdMob]", platform.heard.toString());
    }
}
