/*
 * Checks blocking of a Fyber video ad's end card. For each format, the ad is handed to AppHarbr,
 * its spot is loaded with the VAST response, and the returned listener hears onAvailable. DT's
 * full-screen activity is then started for that spot, the listener hears onShow, and the end card
 * in the activity's web view is answered until the SDK reports BLOCKED. Incidents go to blocked in
 * order, and appHeard must end with both app callbacks for both formats.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.appharbr.sdk.engine.mediators.fyber.interstitial.FyberInterstitialAd;
import com.appharbr.sdk.engine.mediators.fyber.rewarded.FyberRewardedAd;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fyber video ads handed to the facade: the DT Exchange spot's response is a VAST video, so the SDK takes its video
 * paths; shown in DT's full-screen activity, the video's end card is checked and a page a rule names is blocked.
 */
@RunWith(RobolectricTestRunner.class)
public class FyberVideoTest {

    /** DT Exchange's response for a video: the VAST, whose HTML companion is the end card. */
    static final String VIDEO = "<tns:Response xmlns:tns=\"http://www.inner-active.com/SimpleM2M/M2MResponse\"><tns:Ad>"
            + "<VAST version=\"3.0\"><Ad><InLine><Creatives><Creative><Linear><MediaFiles><MediaFile>https://cdn.example/v.mp4"
            + "</MediaFile></MediaFiles></Linear></Creative><Creative><CompanionAds><Companion><HTMLResource><![CDATA["
            + FyberAdsTest.BAD + "]]></HTMLResource></Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>"
            + "</tns:Ad></tns:Response>";

    private final SdkHost host = new SdkHost();
    private final PageStandIn page = new PageStandIn();
    /**
     * Holds incidents in the order they reached the app; the second format's incident is expected
     * at index 1.
     */
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();
    private final List<String> appHeard = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void blocksTheEndCardOfFyberVideos() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        // Interstitial (FyberInterstitialAd3).
        FyberInterstitialAd interstitial = new FyberInterstitialAd("video-inter");
        // The listener is obtained before the spot is loaded, and onAvailable comes only after the
        // load, so the spot exists when availability is reported.
        InterstitialListener interstitialListener = (InterstitialListener) AppHarbr.addInterstitial(AdSdk.FYBER, interstitial,
                new AppListener(), blocked::add);
        // The spot is not kept here; show() names it again by id in the activity's intent.
        loadSpot("video-inter");
        interstitialListener.onAvailable("video-inter");
        // The activity is built before onShow is called, so the end card is already on screen when
        // the SDK is told the ad is showing.
        InneractiveFullscreenAdActivity shown = show("video-inter");
        interstitialListener.onShow("video-inter", new ImpressionData() { });
        assertEquals("BLOCKED", page.answerUntilBlocked(shown.webView, interstitial, AdFormat.INTERSTITIAL));
        // The incident can arrive after answerUntilBlocked returns, so the count is awaited rather
        // than read at once.
        assertTrue(SdkHost.await(() -> blocked.size() == 1));
        assertArrayEquals(FyberAdsTest.ADULT, blocked.get(0).getBlockReasons());

        // Rewarded (FyberReadyLoader).
        FyberRewardedAd rewarded = new FyberRewardedAd("video-rewarded");
        RewardedListener rewardedListener = (RewardedListener) AppHarbr.addRewardedAd(AdSdk.FYBER, rewarded, new AppListener(), blocked::add);
        loadSpot("video-rewarded");
        rewardedListener.onAvailable("video-rewarded");
        shown = show("video-rewarded");
        rewardedListener.onShow("video-rewarded", new ImpressionData() { });
        // Same steps as the interstitial, with its own spot id; its incident is the second.
        assertEquals("BLOCKED", page.answerUntilBlocked(shown.webView, rewarded, AdFormat.REWARDED));
        assertTrue(SdkHost.await(() -> blocked.size() == 2));
        assertArrayEquals(FyberAdsTest.ADULT, blocked.get(1).getBlockReasons());

        // Blocking did not hide the ads from the app: each format's load and show callbacks still
        // reached AppListener.
        assertTrue(appHeard.containsAll(List.of("available video-inter", "shown video-inter", "available video-rewarded", "shown video-rewarded")));
    }

    /**
     * Creates the spot under the id and loads the VAST response into it; the spot is found again
     * later by its id.
     */
    private static void loadSpot(String spotId) {
        InneractiveAdSpotManager.get().createSpot(spotId).load(RuntimeEnvironment.getApplication(), VIDEO);
    }

    /** FairBid shows the spot in DT Exchange's full-screen activity; its end card answers each script the SDK evaluates. */
    private InneractiveFullscreenAdActivity show(String spotId) {
        // hostPage is static and is read when the activity is built, so it must be set before each
        // build. Each call replaces the page used by the previous one.
        InneractiveFullscreenAdActivity.hostPage = page.answeringPage(RuntimeEnvironment.getApplication());
        // The spotId extra tells the activity which loaded spot to show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InneractiveFullscreenAdActivity.class).putExtra("spotId", spotId);
        // setup() runs the activity's create, start and resume steps, and get() returns it so its
        // webView can be answered.
        return Robolectric.buildActivity(InneractiveFullscreenAdActivity.class, intent).setup().get();
    }

    /**
     * Records only the two callbacks the test checks; the rest do nothing.
     */
    private class AppListener implements InterstitialListener, RewardedListener {
        @Override public void onRequestStart(String placementId, String requestId) { }
        @Override public void onAvailable(String placementId) { appHeard.add("available " + placementId); }
        @Override public void onUnavailable(String placementId) { }
        @Override public void onShow(String placementId, ImpressionData impressionData) { appHeard.add("shown " + placementId); }
        @Override public void onShowFailure(String placementId, ImpressionData impressionData) { }
        @Override public void onClick(String placementId) { }
        @Override public void onCompletion(String placementId, boolean userRewarded) { }
        @Override public void onHide(String placementId) { }
    }
}
