package p.haeg.mediation;

import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Mintegral handlers handed to the facade: the SDK puts its listener on the handler, passes each
 * callback on to the app's, and blocks the campaign whose creative a block rule names (rewarded: the
 * campaign's JSON, checked at load).
 */
@RunWith(RobolectricTestRunner.class)
public class MintegralAdsTest {

    static final String BAD = "<html><body><a href=\"https://bad-ads.example/land\">Install</a></body></html>";

    private final SdkHost host = new SdkHost();
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();
    private final List<String> appHeard = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void blocksARewardedCampaignThatARuleNames() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        MBRewardVideoHandler rewarded = new MBRewardVideoHandler("p1", "u-rewarded", 11);
        rewarded.setRewardVideoListener(new AppRewardedListener());
        AppHarbr.addRewardedAd(AdSdk.MINTEGRAL, rewarded, null, blocked::add);
        rewarded.hostLoad(BAD);
        assertTrue(SdkHost.await(() -> verdict(rewarded, AdFormat.REWARDED) == AdStateResult.BLOCKED));
        assertTrue(AppHarbr.getResult(rewarded, AdFormat.REWARDED).blockReasons.contains(AdBlockReason.ADULT_CONTENT));
        assertTrue(appHeard.contains("rewarded loaded"));
    }

    private static AdStateResult verdict(Object ad, AdFormat format) {
        return AppHarbr.getResult(ad, format).getAdStateResult();
    }

    private class AppRewardedListener implements RewardVideoListener {
        @Override public void onLoadSuccess(MBridgeIds ids) { appHeard.add("rewarded loaded"); }
        @Override public void onVideoLoadSuccess(MBridgeIds ids) { }
        @Override public void onVideoLoadFail(MBridgeIds ids, String message) { }
        @Override public void onAdShow(MBridgeIds ids) { }
        @Override public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) { }
        @Override public void onShowFail(MBridgeIds ids, String message) { }
        @Override public void onVideoAdClicked(MBridgeIds ids) { }
        @Override public void onVideoComplete(MBridgeIds ids) { }
        @Override public void onEndcardShow(MBridgeIds ids) { }
    }
}
