/*
 * Checks that an AdMob native ad won by a Prebid bid is judged by the bid's creative and not by
 * its own clean headline. The test fills a cache map with one creative keyed by a cache id, builds
 * the native ad with that id in its extras, and hands both to the facade through an InAppBidding
 * whose Prebid hook returns the cache. It then waits for one incident and reads the ad's stored
 * result. The host must be started and initialized first, and it is stopped after each test.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-app bidding: an AdMob native ad that Prebid's bid won carries the bid's cache id; the SDK takes
 * the winning creative from the app's Prebid bids and checks it.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppBiddingTest {

    /** AdMob's native ad as the Prebid adapter leaves it: the targeting keys in its extras. */
    static class PrebidWon extends NativeAd {
        /**
         * Holds the targeting key the adapter leaves; the cache id put here has to match a key in
         * PrebidCache.saved for the winning creative to be found.
         */
        final Bundle extras = new Bundle();

        PrebidWon(String cacheId) throws Exception {
            // Neither the ad's own assets nor the adapter name carry anything blocked, so any
            // block has to come from the cached bid.
            super("{\"headline\":\"Buy\"}", new ResponseInfo("PrebidNativeAdapter", Collections.emptyList()));
            extras.putString("hb_cache_id", cacheId);
        }
    }

    /** Prebid's cache of winning bids, by cache id. */
    static class PrebidCache {
        /**
         * Maps each cache id to the winning creative's asset JSON.
         */
        final Map<String, String> saved = new HashMap<>();
    }

    private final SdkHost host = new SdkHost();
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void theWinningBidsCreativeIsBlocked() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        PrebidCache cache = new PrebidCache();
        // The image points at the blocked host; it is the only asset in this test that should
        // trigger the rule.
        cache.saved.put("cache-1", "{\"title\":\"Buy\",\"img\":\"https://bad-ads.example/i.png\"}");
        NativeAd ad = new PrebidWon("cache-1");
        // Prebid's hook returns the cache for every format and ad unit, while the other bidders
        // return null, so only Prebid's bid can match.
        AppHarbr.addNativeAd(AdSdk.ADMOB, ad, null, blocked::add, new InAppBidding() {
            public Object getPrebidObject(AdFormat adFormat, String mediationAdUnitId) { return cache; }
            public Object getAmazonObject(AdFormat adFormat, String mediationAdUnitId) { return null; }
            public Object getNimbusObject(AdFormat adFormat, String mediationAdUnitId) { return null; }
        });
        // The incident arrives asynchronously, so the test polls until exactly one has been
        // recorded instead of reading the list at once.
        assertTrue(SdkHost.await(() -> blocked.size() == 1));
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(0).getBlockReasons());
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getResult(ad, AdFormat.NATIVE).getAdStateResult());
    }
}
