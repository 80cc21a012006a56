/*
 * Loads a Meta rewarded video with a creative a rule names and wraps it in Meta's AdMob mediation
 * adapter. It then loads an AdMob rewarded ad through that adapter, with the facade's returned
 * callback as AdMob's load callback. The test idles the main looper in 100 ms steps until exactly
 * one incident arrives. It checks the reasons, that the incident names ADMOB as its network, the
 * BLOCKED result on the object handed to the facade, and that the app still heard the load.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.appharbr.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.facebook.ads.RewardedVideoAd;
import com.google.ads.mediation.facebook.FacebookMediationAdapter;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A Meta rewarded video served through AdMob's mediation, handed to the facade: the SDK picks Meta's rewarded
 * handler, finds Meta's ad in the mediation adapter the Google ad holds and blocks a creative a rule names.
 */
@RunWith(RobolectricTestRunner.class)
public class MetaMediatedRewardedTest {

    /**
     * Class name of the adapter, put in the response info so the SDK picks Meta's rewarded
     * handler.
     */
    static final String FACEBOOK = "com.google.ads.mediation.facebook.FacebookMediationAdapter";

    private final SdkHost host = new SdkHost();
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();
    private final List<String> appHeard = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void blocksAMetaRewardedVideoServedThroughAdMob() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        RewardedVideoAd meta = new RewardedVideoAd("meta-rewarded");
        // Loaded before AdMob's load, so the adapter already holds a Meta ad carrying the creative
        // when the SDK looks inside it.
        meta.load(MetaAdsTest.BAD);
        AHAdMobRewardedAd rewarded = new AHAdMobRewardedAd();
        // The arguments are the ad unit, the adapter holding Meta's ad, the response naming the
        // adapter, and the facade's wrapper around the app callback.
        RewardedAd.load("admob-meta-rewarded", new FacebookMediationAdapter(meta), GoogleMediatedAdsTest.servedBy(FACEBOOK),
                (RewardedAdLoadCallback) AppHarbr.addRewardedAd(AdSdk.ADMOB, rewarded, new RewardedAdLoadCallback() {
                    @Override public void onAdLoaded(RewardedAd loadedAd) { appHeard.add("loaded " + loadedAd.getAdUnitId()); }
                }, blocked::add));

        // Each poll advances the main looper by 100 ms, so the delayed incident can run; without
        // idling it, blocked would stay empty.
        assertTrue(SdkHost.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return blocked.size() == 1;
        }));
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(0).getBlockReasons());
        // The incident names the mediator: Meta's rewarded wrapper reports adInfo.getSdk() (as the first commit has it).
        assertEquals(AdSdk.ADMOB, blocked.get(0).getAdNetwork());
        // The result is looked up on the AHAdMobRewardedAd handed to the facade, not on Google's
        // RewardedAd.
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getResult(rewarded, AdFormat.REWARDED).getAdStateResult());
        // The app callback builds its line from the loaded ad's unit id, giving "loaded
        // admob-meta-rewarded".
        assertTrue(appHeard.contains("loaded admob-meta-rewarded"));
    }
}
