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
import com.google.ads.mediation.inmobi.renderers.InMobiNativeAd;
import com.google.ads.mediation.vungle.VungleMediationAdapter;
import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter;
import com.google.android.gms.ads.nativead.NativeAd;
import com.inmobi.ads.InMobiNative;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Native ads of other networks served through AdMob's mediation, handed to the facade once loaded: the SDK names
 * the network from the Google ad's ResponseInfo, finds the network's native ad in the mediation adapter the Google
 * ad holds, and blocks it when its assets name a blocked host, though the Google ad's own assets are clean.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleMediatedNativeTest {

    /** The Google ad's own assets. */
    static final String CLEAN = "{\"headline\":\"Buy\"}";

    private final SdkHost host = new SdkHost();
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void blocksNetworkNativeAdsServedThroughAdMob() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        // Bigo, through AdMob's custom event: its landing page.
        sg.bigo.ads.api.NativeAd bigo = new sg.bigo.ads.api.NativeAd("bigo-cr-n");
        bigo.hostLoad("{\"title\":\"Buy\",\"callToAction\":\"Install\",\"link\":\"https://bad-ads.example/land\"}");
        blocks(AdSdk.BIGO_ADS, new NativeAd(CLEAN, new CustomEventAdapter(bigo), GoogleMediatedAdsTest.servedBy(GoogleMediatedAdsTest.CUSTOM_EVENT)));

        // InMobi: its assets, with an icon on the blocked host, in the adapter's native renderer.
        InMobiNative inMobi = new InMobiNative(15L);
        inMobi.load("{\"title\":\"Buy\",\"iconUrl\":\"https://bad-ads.example/icon.png\"}");
        blocks(AdSdk.INMOBI, new NativeAd(CLEAN, new InMobiNativeAd(inMobi), GoogleMediatedAdsTest.servedBy(GoogleMediatedAdsTest.INMOBI)));

        // Vungle: its response's landing page.
        com.vungle.ads.NativeAd vungle = new com.vungle.ads.NativeAd("vungle-native");
        vungle.load("{\"creativeId\":\"cr-n\",\"adTitle\":\"Shop\",\"adUnit\":{\"templateSettings\":{\"normalReplacements\":"
                + "{\"CTA_BUTTON_URL\":\"https://bad-ads.example/land\"}}}}");
        blocks(AdSdk.VUNGLE, new NativeAd(CLEAN, new VungleMediationAdapter(vungle), GoogleMediatedAdsTest.servedBy(GoogleMediatedAdsTest.VUNGLE)));
    }

    /**
     * The native ad, handed over, is blocked with the rule's reason (found in the network's ad: the Google ad's own
     * assets are clean), and the app hears the incident.
     */
    private void blocks(AdSdk network, NativeAd ad) throws InterruptedException {
        int n = blocked.size() + 1;
        AppHarbr.addNativeAd(AdSdk.ADMOB, ad, null, blocked::add);
        assertTrue(network.name(), SdkHost.await(() -> blocked.size() == n));
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(n - 1).getBlockReasons());
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getResult(ad, AdFormat.NATIVE).getAdStateResult());
    }
}
