package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * AdMob full-screen ads handed to the SDK through the facade: the page the ad shows in AdMob's
 * activity links to a blocked host; the app's own callbacks still run.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMobFullscreenTest {

    static final String BAD = "<html><body><a href=\"https://bad-ads.example/landing\">Buy</a></body></html>";
    static final ResponseInfo ADMOB = new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", Collections.emptyList());

    private final SdkHost host = new SdkHost();
    private final PageStandIn page = new PageStandIn();
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();
    private final List<String> appHeard = new CopyOnWriteArrayList<>();
    private final AtomicReference<FullScreenAd> loaded = new AtomicReference<>();
    private Activity app;

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void aBadInterstitialIsBlockedWhileTheAppStillHearsIt() throws Exception {
        app = Robolectric.buildActivity(Activity.class).setup().get();
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        AHAdMobInterstitialAd interstitial = new AHAdMobInterstitialAd();
        InterstitialAd.load("interstitial-unit", BAD, ADMOB, (InterstitialAdLoadCallback) AppHarbr.addInterstitial(AdSdk.ADMOB, interstitial, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                heard(ad);
            }
        }, blocked::add));
        showBlocked(() -> ((InterstitialAd) loaded.get()).show(app), interstitial, AdFormat.INTERSTITIAL);
    }

    /** The app's load callback: it keeps the ad and listens to its full-screen events. */
    private void heard(FullScreenAd ad) {
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                appHeard.add("showed " + ad.getAdUnitId());
            }
        });
        loaded.set(ad);
    }

    /** Shows the loaded ad in AdMob's activity, answers its page, and expects the block. */
    private void showBlocked(Runnable show, Object ad, AdFormat format) throws InterruptedException {
        assertTrue(SdkHost.await(() -> loaded.get() != null));
        String unit = loaded.get().getAdUnitId();
        int before = blocked.size();
        show.run();
        AdActivity adActivity = Robolectric.buildActivity(AdActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(format.name(), SdkHost.await(() -> {
            page.answer(adActivity.getWindow().getDecorView());
            return blocked.size() > before;
        }));
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(before).getBlockReasons());
        assertEquals("BLOCKED", String.valueOf(AppHarbr.getResult(ad, format).getAdStateResult()));
        assertTrue(appHeard.contains("showed " + unit));
        loaded.set(null);
    }
}
