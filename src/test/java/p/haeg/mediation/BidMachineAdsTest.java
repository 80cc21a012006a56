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
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxNativeAd;

import io.bidmachine.nativead.NativeAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** BidMachine ads served inside MAX: the SDK finds BidMachine's ad in MAX's and checks its creative. */
@RunWith(RobolectricTestRunner.class)
public class BidMachineAdsTest {

    /** MAX's loaded ad as its BidMachine adapter leaves it: the network's own ad inside. */
    static class ServedByBidMachine extends MaxAd {
        final Object adapterAd;

        ServedByBidMachine(String adUnitId, Object adapterAd) {
            super(adUnitId, null);
            this.adapterAd = adapterAd;
            networkName = "BidMachine";
        }
    }

    private final SdkHost host = new SdkHost();
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void aBadNativeAdIsBlocked() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        NativeAd bidMachine = new NativeAd("bm-cr-1");
        bidMachine.hostLoad("{\"title\":\"Buy\",\"icon\":\"https://bad-ads.example/icon.png\"}");
        // MAX's own assets are clean: only BidMachine's ad names the blocked host.
        MaxAd ad = new ServedByBidMachine("max-native", bidMachine);
        ad.nativeAd = new MaxNativeAd("{\"title\":\"Buy\"}");
        AppHarbr.addNativeAd(AdSdk.MAX, ad, null, blocked::add);
        assertTrue(SdkHost.await(() -> blocked.size() == 1));
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(0).getBlockReasons());
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getResult(ad, AdFormat.NATIVE).getAdStateResult());
    }
}
