/*
 * Builds an app activity whose fields hold a BidMachine-named adapter, and through its map an
 * interstitial adapter holding a rendered BidMachine ad. The test then loads a LevelPlay
 * interstitial whose impression names bidmachine. Once the app hears ready, it answers that
 * rendered ad's page until the SDK reports the ad blocked, and expects one incident with one
 * content reason and the rendered ad's creative id. The adapters are reachable only through the
 * activity's fields, so their layout here is what the SDK has to walk.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.appharbr.sdk.engine.mediators.ironsource.interstitial.IronsourceInterstitialAd;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A BidMachine interstitial served in LevelPlay: the SDK finds BidMachine's LevelPlay adapter by class name
 * under the app's activity (so this class's own name must not contain "BidMachine") and checks its ad's page at load;
 * the app's listener hears the incident.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelPlayBidmachineTest {

    /** BidMachine's LevelPlay adapter: its interstitial adapter keeps the loaded ad. */
    static class BidMachineAdapter {
        /**
         * Keyed by LevelPlay's ad unit, with only an interstitial entry.
         */
        final Map<IronSource.AD_UNIT, Object> mAdUnitAdapters;

        BidMachineAdapter(Object interstitialAdapter) {
            mAdUnitAdapters = Map.of(IronSource.AD_UNIT.INTERSTITIAL, interstitialAdapter);
        }
    }

    static class InterstitialAdapter {
        /**
         * Reuses BidMachineAdsTest's rendered ad, with creative id bm-lp-1 and the shared MRAID
         * constant; its page is the one the test answers.
         */
        final BidMachineAdsTest.Rendered mInterstitialAd = new BidMachineAdsTest.Rendered("bm-lp-1", BidMachineAdsTest.MRAID);
    }

    /** The app's activity, which reaches the mediation's adapters (through a field of a type outside the SDK's packages). */
    public static class AppActivity extends Activity {
        /**
         * Also kept as its own field so the test can reach the rendered ad's page directly.
         */
        final InterstitialAdapter interstitialAdapter = new InterstitialAdapter();
        /**
         * Declared as Object, so only the runtime class carries the BidMachine name.
         */
        final Object mediation = new BidMachineAdapter(interstitialAdapter);
    }

    private final SdkHost host = new SdkHost();
    private final List<String> app = new CopyOnWriteArrayList<>();
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void aBadBidMachineInterstitialIsBlockedAtLoad() throws Exception {
        // An AppActivity, not a plain Activity, is built so the adapter chain hangs off the app's
        // activity.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        // Network bidmachine with precision BID; the auction and instance ids follow the
        // impressions of the other LevelPlay test.
        IronSource.impressionData = new ImpressionData(new JSONObject().put("auctionId", "1").put("adNetwork", "bidmachine").put("instanceId", "0").put("precision", "BID"));
        IronsourceInterstitialAd interstitial = new IronsourceInterstitialAd("lp-bm-inter");
        IronSource.setListener(AppHarbr.addInterstitial(AdSdk.LEVELPLAY, interstitial, new LevelPlayInterstitialListener() {
            public void onAdReady(AdInfo adInfo) { app.add("ready"); }
            public void onAdLoadFailed(IronSourceError error) { }
            public void onAdOpened(AdInfo adInfo) { }
            public void onAdShowSucceeded(AdInfo adInfo) { }
            public void onAdShowFailed(IronSourceError error, AdInfo adInfo) { }
            public void onAdClicked(AdInfo adInfo) { }
            public void onAdClosed(AdInfo adInfo) { }
        }, blocked::add));
        // The load data is an empty JSON object because the creative comes from the adapter's
        // rendered ad, not from load.
        IronSource.load("{}");
        assertTrue(app.contains("ready"));
        // The answering helper must come back with BLOCKED for this interstitial once its page has
        // been answered.
        assertEquals("BLOCKED", new PageStandIn().answerUntilBlocked(activity.interstitialAdapter.mInterstitialAd.page, interstitial, AdFormat.INTERSTITIAL));
        // The incident is awaited separately because it can arrive after the blocked state.
        assertTrue(SdkHost.await(() -> blocked.size() == 1));
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(0).getBlockReasons());
        // The creative id comes from the rendered ad, since the load data carried none.
        assertEquals("bm-lp-1", blocked.get(0).getCreativeId());
    }
}
