package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.moloco.sdk.publisher.FullscreenAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** Moloco ads served inside MAX: the SDK finds Moloco's ad and checks the VAST of its OpenRTB bid at load. */
@RunWith(RobolectricTestRunner.class)
public class MolocoAdsTest {

    /** MAX's loaded ad as its Moloco adapter leaves it: Moloco's ad inside. */
    static class ServedByMoloco extends MaxAd {
        final FullscreenAd molocoAd;

        ServedByMoloco(String adUnitId, String crid) {
            super(adUnitId, null);
            networkName = "Moloco";
            molocoAd = new FullscreenAd(adUnitId);
            String vast = PrebidAdsTest.VAST.replace("\"", "\\\"");
            molocoAd.hostLoad("{\"seatbid\":[{\"bid\":[{\"crid\":\"" + crid + "\",\"adm\":\"" + vast + "\"}]}]}");
        }

        @Override
        public String getNetworkPlacement() {
            return "moloco-placement";
        }
    }

    private final SdkHost host = new SdkHost();
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();
    private final MaxRewardedAdListener app = new MaxRewardedAdListener() {
        public void onUserRewarded(MaxAd ad, MaxReward reward) { }
        public void onAdLoaded(MaxAd ad) { }
        public void onAdDisplayed(MaxAd ad) { }
        public void onAdHidden(MaxAd ad) { }
        public void onAdClicked(MaxAd ad) { }
        public void onAdLoadFailed(String adUnitId, MaxError error) { }
        public void onAdDisplayFailed(MaxAd ad, MaxError error) { }
    };

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void aBadVideoIsBlockedAtLoad() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        MaxInterstitialAd interstitial = new MaxInterstitialAd("max-inter");
        ((MaxAdListener) AppHarbr.addInterstitial(AdSdk.MAX, interstitial, app, blocked::add)).onAdLoaded(new ServedByMoloco("max-inter", "moloco-cr-1"));
        assertTrue(SdkHost.await(() -> AppHarbr.getResult(interstitial, AdFormat.INTERSTITIAL).getAdStateResult() == AdStateResult.BLOCKED));

        MaxRewardedAd rewarded = new MaxRewardedAd("max-rewarded");
        ((MaxRewardedAdListener) AppHarbr.addRewardedAd(AdSdk.MAX, rewarded, app, blocked::add)).onAdLoaded(new ServedByMoloco("max-rewarded", "moloco-cr-2"));
        assertTrue(SdkHost.await(() -> AppHarbr.getResult(rewarded, AdFormat.REWARDED).getAdStateResult() == AdStateResult.BLOCKED));
        // A full-screen ad's incident reaches the app 800 ms later, on the main looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(SdkHost.await(() -> blocked.size() == 2));
        assertEquals(List.of("moloco-cr-1", "moloco-cr-2"), blocked.stream().map(AdIncidentInfo::getCreativeId).collect(Collectors.toList()));
    }
}
