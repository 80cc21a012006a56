package p.haeg.mediation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.chartboost.sdk.ads.Interstitial;
import com.chartboost.sdk.view.CBImpressionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Base64;

/**
 * Chartboost MRAID full-screen ads that a mediation platform (Appodeal) has the SDK verify: left to be
 * checked on display, their page is checked in Chartboost's impression activity once the platform
 * tracks the shown ad; a page that a rule names is an incident.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartboostMraidTest {

    static final String MRAID = "{\"{% crid %}\":\"cr-m\",\"{% encoding %}\":\"base64\",\"{% adm %}\":\"" + Base64.getEncoder().encodeToString(
            "<html><body><a href=\"https://bad-ads.example/land\">Buy</a></body></html>".getBytes()) + "\"}";

    private final SdkHost host = new SdkHost();
    private final MediationVerifyTest platform = new MediationVerifyTest();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void anMraidPageThatARuleNamesIsAnIncidentOnceShown() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));
        for (AdFormat format : new AdFormat[]{AdFormat.INTERSTITIAL, AdFormat.REWARDED}) {
            Interstitial ad = new Interstitial("cb-mraid-" + format);
            ad.load(MRAID);
            platform.heard.clear();
            AdVerifier verifier = AppHarbr.useAsDirectMediation().getAdVerifier(AdSdk.APPODEAL, format, ad);
            verifier.verifyAd(ad, null, AdSdk.CHARTBOOST, "cb-unit", null, null, null, null,
                    new AdVerificationListener(platform.listener(), 5000L));
            assertTrue(format.name(), SdkHost.await(() -> platform.heard.contains("not verified AD_VALIDATED_ON_DISPLAY")));

            // The platform shows the ad and starts tracking it.
            ad.show(app);
            ActivityController<CBImpressionActivity> shown = Robolectric.buildActivity(CBImpressionActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            verifier.startTrackingWithListener(ad, null, AdSdk.CHARTBOOST, "cb-unit", null, null, null, null, platform.listener());
            PageStandIn page = new PageStandIn();
            assertTrue(format + " " + platform.heard, SdkHost.await(() -> {
                page.answer(shown.get().getWindow().getDecorView());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return platform.heard.toString().contains("incident");
            }));
            // (The page's verdict names the platform, as the README says of page verdicts.)
            assertTrue(format + " " + platform.heard, platform.heard.get(platform.heard.size() - 1).endsWith("[ADULT_CONTENT]"));
            shown.get().finish();
            shown.pause().stop().destroy();
        }
    }
}
