/*
 * Hands loaded AdMob native ads and Ad Manager custom-format ads to the facade, and checks both
 * are blocked for an asset that links to the blocked host. There is no page to answer: the assets
 * come as JSON, so the test waits only on the incident count and then reads the verdict by the ad
 * and the NATIVE format.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** AdMob and Ad Manager native ads handed to the facade once loaded: their assets are checked as JSON. */
@RunWith(RobolectricTestRunner.class)
public class AdMobNativeTest {

    private final SdkHost host = new SdkHost();
    /**
     * Shared by both ads, so the second wait is for a size of 2 rather than 1.
     */
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void badNativeAdsAreBlockedWhenHandedOver() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        // The icon URL carries the blocked host; SERVED comes from the full-screen test, so the ad
        // names the adapter that served it.
        NativeAd ad = new NativeAd("{\"headline\":\"Buy\",\"icon\":\"https://bad-ads.example/icon.png\"}", AdMobFullscreenTest.SERVED);
        // A null app listener: only the incident callback is given for the native ad.
        AppHarbr.addNativeAd(AdSdk.ADMOB, ad, null, blocked::add);
        assertTrue(SdkHost.await(() -> blocked.size() == 1));
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(0).getBlockReasons());
        // Read after the incident arrived, by which point the verdict is BLOCKED.
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getResult(ad, AdFormat.NATIVE).getAdStateResult());

        // An Ad Manager custom-format ad: its assets by name.
        NativeCustomFormatAd custom = NativeCustomFormatAd.fromCreative("{\"title\":\"Buy\",\"image\":{\"uri\":\"https://bad-ads.example/i.png\"}}");
        AppHarbr.addNativeAd(AdSdk.GAM, custom, null, blocked::add);
        assertTrue(SdkHost.await(() -> blocked.size() == 2));
        // The verdict is read for the custom ad itself under the same NATIVE format.
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getResult(custom, AdFormat.NATIVE).getAdStateResult());
    }
}
