package p.haeg.mediation;

import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An app that asks for muted ads (the backend's config allows it) gets Google's and AppLovin's ads muted at start. */
@RunWith(RobolectricTestRunner.class)
public class MuteAtStartTest {

    private final SdkHost host = new SdkHost();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void startMutesTheAdSdks() throws Exception {
        host.start(true, new AHSdkConfiguration("test-key").setMuteAds(true));
        assertTrue(SdkHost.await(host.initialized::get));
        assertTrue(MobileAds.appMuted);
        assertTrue(AppLovinSdk.getInstance(RuntimeEnvironment.getApplication()).getSettings().muted);
    }
}
