/*
 * Drives Moloco ads served inside MAX through the SDK's facade and asserts when each one gets
 * blocked. ServedByMoloco builds a MaxAd that holds a FullscreenAd loaded with a one-bid response.
 * The test then plays MAX itself by calling the listener that AppHarbr.addInterstitial or
 * addRewardedAd returns. Two video bids must reach BLOCKED at load and produce incidents in load
 * order, carrying their crid values. A page bid loads normally and is blocked only after it shows
 * in the MraidActivity, whose page PageStandIn answers.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Moloco ads served inside MAX: the SDK finds Moloco's ad and checks the VAST of its OpenRTB bid at load,
 * or, when the bid is not video, the page in Moloco's activity once it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MolocoAdsTest {

    /** MAX's loaded ad as its Moloco adapter leaves it: Moloco's ad inside. */
    static class ServedByMoloco extends MaxAd {
        /**
         * The Moloco ad the SDK is expected to find inside MAX's ad; the MRAID step also uses it
         * to start the show.
         */
        final FullscreenAd molocoAd;

        /**
         * Defaults the markup to PrebidAdsTest.VAST, so both full-screen ads in the test carry a
         * video bid.
         */
        ServedByMoloco(String adUnitId, String crid) {
            this(adUnitId, crid, PrebidAdsTest.VAST);
        }

        ServedByMoloco(String adUnitId, String crid, String adm) {
            super(adUnitId, null);
            networkName = "Moloco";
            molocoAd = new FullscreenAd(adUnitId);
            // Escapes double quotes so the markup can sit inside the adm JSON string, e.g.
            // href="x" becomes href=\"x\".
            String markup = adm.replace("\"", "\\\"");
            // A response with one seatbid holding one bid; its crid is what the incident later
            // reports as the creative id (see the check on the ids below).
            molocoAd.hostLoad("{\"seatbid\":[{\"bid\":[{\"crid\":\"" + crid + "\",\"adm\":\"" + markup + "\"}]}]}");
        }

        @Override
        public String getNetworkPlacement() {
            return "moloco-placement";
        }
    }

    /**
     * Started in the test and stopped in stop() after each test.
     */
    private final SdkHost host = new SdkHost();
    /**
     * Filled by the SDK's incident callbacks while the test thread polls it, hence a concurrent
     * list.
     */
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * The app's own listener records only loads and shows; it is wrapped by the facade, and the
     * wrapper is what the test calls.
     */
    private final MaxRewardedAdListener app = new MaxRewardedAdListener() {
        public void onUserRewarded(MaxAd ad, MaxReward reward) { }
        public void onAdLoaded(MaxAd ad) { heard.add("loaded"); }
        public void onAdDisplayed(MaxAd ad) { heard.add("displayed"); }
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
    public void aBadVideoIsBlockedAtLoadAndABadPageWhenItShows() throws Exception {
        // A live activity is needed later as the launcher for Moloco's MRAID show.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        MaxInterstitialAd interstitial = new MaxInterstitialAd("max-inter");
        ((MaxAdListener) AppHarbr.addInterstitial(AdSdk.MAX, interstitial, app, blocked::add)).onAdLoaded(new ServedByMoloco("max-inter", "moloco-cr-1"));
        // A video bid is judged at load, so BLOCKED comes without any show.
        assertTrue(SdkHost.await(() -> AppHarbr.getResult(interstitial, AdFormat.INTERSTITIAL).getAdStateResult() == AdStateResult.BLOCKED));

        MaxRewardedAd rewarded = new MaxRewardedAd("max-rewarded");
        ((MaxRewardedAdListener) AppHarbr.addRewardedAd(AdSdk.MAX, rewarded, app, blocked::add)).onAdLoaded(new ServedByMoloco("max-rewarded", "moloco-cr-2"));
        assertTrue(SdkHost.await(() -> AppHarbr.getResult(rewarded, AdFormat.REWARDED).getAdStateResult() == AdStateResult.BLOCKED));
        // A full-screen ad's incident reaches the app 800 ms later, on the main looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two incidents: one per full-screen ad loaded above.
        assertTrue(SdkHost.await(() -> blocked.size() == 2));
        // Order follows load order, and the ids are the crid values given to ServedByMoloco.
        assertEquals(List.of("moloco-cr-1", "moloco-cr-2"), blocked.stream().map(AdIncidentInfo::getCreativeId).collect(Collectors.toList()));

        // A rewarded ad that is not video is checked in Moloco's MRAID activity when it shows.
        MaxRewardedAd mraid = new MaxRewardedAd("max-rewarded-mraid");
        MaxRewardedAdListener listener = (MaxRewardedAdListener) AppHarbr.addRewardedAd(AdSdk.MAX, mraid, app, blocked::add);
        ServedByMoloco page = new ServedByMoloco("max-rewarded-mraid", "moloco-cr-3", BidMachineAdsTest.MRAID);
        // Both earlier loads already added "loaded", so clearing lets the next wait refer to this
        // ad only.
        heard.clear();
        listener.onAdLoaded(page);
        assertTrue(SdkHost.await(() -> heard.contains("loaded")));
        // The callback stands in for MAX's adapter and forwards the show to the facade's listener.
        page.molocoAd.hostShow(activity, () -> listener.onAdDisplayed(page));
        // The show starts MraidActivity by intent; Robolectric records that intent, and building
        // the activity from it gives the page the SDK checks.
        ActivityController<MraidActivity> shown = Robolectric.buildActivity(MraidActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        assertEquals("BLOCKED", new PageStandIn().answerUntilBlocked(shown.get().getWindow().getDecorView(), mraid, AdFormat.REWARDED));
        // The page's incident is the third one.
        assertTrue(SdkHost.await(() -> blocked.size() == 3));
        assertEquals("moloco-cr-3", blocked.get(2).getCreativeId());
        // Blocking does not stop the app from hearing the show.
        assertTrue(heard.contains("displayed"));
    }
}
