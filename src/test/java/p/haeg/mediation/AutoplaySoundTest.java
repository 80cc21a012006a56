package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.RewardedAdUnit;
import org.prebid.mobile.api.rendering.listeners.RewardedAdUnitListener;
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;

/** A Prebid rewarded video that starts playing with sound is muted and reported to the backend as an autoplay sound, with its video's URL. */
@RunWith(RobolectricTestRunner.class)
public class AutoplaySoundTest {

    /** Prebid's video dialog as it plays: the player, and the web view of its end card. */
    static class PlayingVideo extends InterstitialVideo {
        /**
         * This URL is the videoUrl the report must carry.
         */
        final ExoPlayer player = new ExoPlayer("https://cdn.example/v.mp4", 30_000);
        final WebView endCard = new WebView(RuntimeEnvironment.getApplication());

        PlayingVideo() {
            super(RuntimeEnvironment.getApplication(), () -> { });
        }
    }

    /** Prebid's rewarded unit while it shows its video dialog. */
    static class ShowingUnit extends RewardedAdUnit {
        /**
         * Built together with the unit, so the player exists before the test sets its playback
         * state.
         */
        final InterstitialVideo dialog = new PlayingVideo();

        ShowingUnit() {
            super("rewarded", null);
        }
    }

    private final SdkHost host = new SdkHost();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void anUnmutedAutoplayingPlayerIsMutedAndReported() throws Exception {
        host.start(true, new AHSdkConfiguration("test-key").setMuteAds(true));
        assertTrue(SdkHost.await(host.initialized::get));

        ShowingUnit unit = new ShowingUnit();
        // The wrapper is cast back because it becomes the unit's own listener, placed between the
        // unit and the app's listener.
        unit.setRewardedAdUnitListener((RewardedAdUnitListener) AppHarbr.addRewardedAd(AdSdk.PREBID, unit, new RewardedAdUnitListener() {
            public void onAdLoaded(RewardedAdUnit u) { }
            public void onAdDisplayed(RewardedAdUnit u) { }
            public void onAdFailed(RewardedAdUnit u, AdException e) { }
            public void onAdClicked(RewardedAdUnit u) { }
            public void onAdClosed(RewardedAdUnit u) { }
            public void onUserEarnedReward(RewardedAdUnit u) { }
        }, null));
        // Counted before the load, so the wait only passes on a report sent afterwards, and
        // get(before) picks the first new one.
        int before = host.backend.received("/api/report").size();
        // Swapping the host makes the VAST name cdn.example, the player's host, instead of
        // bad-ads.example.
        unit.hostLoad(PrebidAdsTest.VAST.replace("bad-ads.example", "cdn.example"));
        ((PlayingVideo) unit.dialog).player.setPlaybackState(Player.STATE_READY);
        // The player is already READY when the unit shows, so playback with sound is in progress
        // once the ad is shown.
        unit.hostShow();
        assertTrue(SdkHost.await(() -> host.backend.received("/api/report").size() > before));
        // The body is form-encoded; decoding it turns the escaped URL back into the plain text the
        // assertion matches.
        String report = URLDecoder.decode(host.backend.received("/api/report").get(before).body, "UTF-8");
        // The decoded report is the failure message, so a mismatch shows the whole body.
        assertTrue(report, report.contains("eventType=autoplay_sound") && report.contains("videoUrl=https://cdn.example/v.mp4"));
        // A delta of 0 requires the volume to be exactly 0, that is, fully muted.
        assertEquals(0f, ((PlayingVideo) unit.dialog).player.getVolume(), 0f);
    }
}
