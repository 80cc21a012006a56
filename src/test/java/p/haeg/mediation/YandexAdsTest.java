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
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Yandex ads handed to the facade: a creative whose landing page a block rule names is blocked, and the app still hears its ad. */
@RunWith(RobolectricTestRunner.class)
public class YandexAdsTest {

    private final SdkHost host = new SdkHost();
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();
    private final List<String> appHeard = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void blocksADirectInterstitialWhoseLandingPageARuleNames() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        InterstitialAd interstitial = new InterstitialAd("yandex-inter");
        interstitial.hostLoad("{\"native\":{\"creative\":[{\"id\":\"cr-1\",\"link\":{\"url\":\"https://bad-ads.example/land\"}}]}}",
                (InterstitialAdLoadListener) AppHarbr.addInterstitial(AdSdk.YANDEX, interstitial, new InterstitialAdLoadListener() {
                    @Override public void onAdLoaded(InterstitialAd ad) { appHeard.add("loaded"); }
                    @Override public void onAdFailedToLoad(AdRequestError error) { }
                }, blocked::add));
        assertTrue(SdkHost.await(() -> appHeard.contains("loaded")));
        interstitial.hostShow();
        assertTrue(SdkHost.await(() -> AppHarbr.getResult(interstitial, AdFormat.INTERSTITIAL).getAdStateResult() == AdStateResult.BLOCKED));
        SdkHost.await(() -> !blocked.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, blocked.size());
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(0).getBlockReasons());
    }
}
