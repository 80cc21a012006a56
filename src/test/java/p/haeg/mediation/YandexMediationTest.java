package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.AppHarbr;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.interstitial.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Yandex's mediation verifies the Yandex ads it serves (direct mediation): an interstitial, rewarded or
 * banner creative whose landing page a block rule names gives the platform an incident.
 */
@RunWith(RobolectricTestRunner.class)
public class YandexMediationTest {

    private final SdkHost host = new SdkHost();
    private final MediationVerifyTest platform = new MediationVerifyTest();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void yandexMediationReportsItsBadAds() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        InterstitialAd interstitial = new InterstitialAd("yandex-inter");
        interstitial.creative = "{\"native\":{\"creative\":[{\"id\":\"cr-1\",\"link\":{\"url\":\"https://bad-ads.example/land\"}}]}}";
        verify(AdFormat.INTERSTITIAL, interstitial, VerificationStatus.WAIT_FOR_DIAGNOSING);

        RewardedAd rewarded = new RewardedAd("yandex-rewarded", 5, "coins");
        rewarded.creative = "{\"native\":{\"ads\":[{\"id\":\"cr-2\",\"assets\":[{\"name\":\"title\",\"value\":\"Win\"}],\"link\":{\"url\":\"https://bad-ads.example/land\"}}]}}";
        verify(AdFormat.REWARDED, rewarded, VerificationStatus.DO_NOT_WAIT);

        BannerAdView banner = new BannerAdView("yandex-banner");
        banner.creative = "{\"native\":{\"ads\":[{\"assets\":[],\"link\":{\"url\":\"https://bad-ads.example/land\"}}]}}";
        verify(AdFormat.BANNER, banner, VerificationStatus.WAIT_FOR_DIAGNOSING);
    }

    /**
     * Yandex's mediation hands the SDK the ad it loaded, as its adapter does (the ad unit first and last:
     * the banner's verifier reads it from the last id), and hears the incident.
     */
    private void verify(AdFormat format, Object ad, VerificationStatus expected) throws InterruptedException {
        platform.heard.clear();
        AdVerifier verifier = AppHarbr.useAsDirectMediation().getAdVerifier(AdSdk.YANDEX, format, ad);
        assertEquals(expected, verifier.verifyAd(ad, "yandex-unit", AdSdk.YANDEX, "YandexMediationAdapter", null, null, "yandex-unit", null,
                new AdVerificationListener(platform.listener(), 5000L)));
        assertTrue(SdkHost.await(() -> !platform.heard.isEmpty()));
        assertEquals(format.name(), "[incident Yandex [ADULT_CONTENT]]", platform.heard.toString());
    }
}
