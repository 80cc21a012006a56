package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every mediation platform the SDK serves gets a verifier for each format, and it answers verifyAd. */
@RunWith(RobolectricTestRunner.class)
public class MediationVerifiersTest {

    private final SdkHost host = new SdkHost();
    private final MediationVerifyTest platform = new MediationVerifyTest();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void eachPlatformsVerifierTurnsDownAnUnsupportedNetwork() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));
        for (AdSdk mediation : new AdSdk[]{AdSdk.ADMOST, AdSdk.APPODEAL, AdSdk.AUTOMATTIC, AdSdk.CUSTOM, AdSdk.GRAVITE,
                AdSdk.MESON, AdSdk.XMEDIATOR, AdSdk.YANDEX}) {
            for (AdFormat format : new AdFormat[]{AdFormat.BANNER, AdFormat.INTERSTITIAL, AdFormat.REWARDED}) {
                FrameLayout ad = new FrameLayout(RuntimeEnvironment.getApplication());
                AdVerifier verifier = AppHarbr.useAsDirectMediation().getAdVerifier(mediation, format, ad);
                platform.heard.clear();
                verifier.verifyAd(ad, null, AdSdk.LEVELPLAY, "unit", null, null, null, null,
                        new AdVerificationListener(platform.listener(), 5000L));
                assertEquals(mediation + " " + format, "[not verified AD_NETWORK_NOT_SUPPORTED]", platform.heard.toString());
            }
        }
    }
}
