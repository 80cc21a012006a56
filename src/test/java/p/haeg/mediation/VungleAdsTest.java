package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.vungle.ads.BannerAd;
import com.vungle.ads.BaseAd;
import com.vungle.ads.BaseAdListener;
import com.vungle.ads.NativeAd;
import com.vungle.ads.VungleError;
import com.vungle.ads.internal.ui.VungleActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Vungle ads handed to the facade: a video ad's landing page (checked at load), a banner's page and a
 * native ad's landing page that a block rule names are blocked, and the app's listener still hears the ad.
 */
@RunWith(RobolectricTestRunner.class)
public class VungleAdsTest {

    static final String VIDEO = "{\"creativeId\":\"cr-v\",\"adUnit\":{\"id\":\"u-1\",\"templateSettings\":{\"normalReplacements\":"
            + "{\"MAIN_STREAM\":\"https://cdn.example/v.mp4\",\"CTA_BUTTON_URL\":\"https://bad-ads.example/land\"}}}}";
    /** A banner or MRAID ad: its markup, base64 in its mraidArgs. */
    static final String MARKUP = "{\"creativeId\":\"cr-m\",\"mraidArgs\":{\"ADM_HTML\":\"" + Base64.getEncoder().encodeToString(
            "<html><body><a href=\"https://bad-ads.example/land\">Buy</a></body></html>".getBytes()) + "\"}}";
    static final AdBlockReason[] ADULT = {AdBlockReason.ADULT_CONTENT};

    private final SdkHost host = new SdkHost();
    private final PageStandIn page = new PageStandIn();
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();
    private final List<String> appHeard = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void blocksVungleAdsThatARuleNames() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        BaseAd interstitial = new BaseAd("int-1");
        interstitial.setListener((BaseAdListener) AppHarbr.addInterstitial(AdSdk.VUNGLE, interstitial, new AppListener(), blocked::add));
        interstitial.load(VIDEO);
        assertTrue(incidents(1) && appHeard.contains("loaded int-1"));
        assertArrayEquals(ADULT, blocked.get(0).getBlockReasons());

        BaseAd rewarded = new BaseAd("rew-1");
        rewarded.setListener((BaseAdListener) AppHarbr.addRewardedAd(AdSdk.VUNGLE, rewarded, new AppListener(), blocked::add));
        rewarded.load(VIDEO);
        assertTrue(incidents(2) && appHeard.contains("loaded rew-1"));
        assertArrayEquals(ADULT, blocked.get(1).getBlockReasons());

        // A banner: its markup is shown in a WebView inside the banner view.
        BannerAd banner = new BannerAd(RuntimeEnvironment.getApplication(), "ban-1");
        banner.setListener((BaseAdListener) AppHarbr.addBanner(AdSdk.VUNGLE, banner, new AppListener(), blocked::add));
        banner.load(MARKUP);
        assertEquals("BLOCKED", page.answerUntilBlocked(banner.getBannerView(), banner, AdFormat.BANNER));
        assertArrayEquals(ADULT, blocked.get(2).getBlockReasons());
        assertTrue(appHeard.contains("loaded ban-1"));

        // A native ad comes loaded and is checked at once.
        NativeAd nativeAd = new NativeAd("nat-1");
        nativeAd.load("{\"creativeId\":\"cr-n\",\"adTitle\":\"Shop\",\"adUnit\":{\"templateSettings\":{\"normalReplacements\":"
                + "{\"CTA_BUTTON_URL\":\"https://bad-ads.example/land\"}}}}");
        AppHarbr.addNativeAd(AdSdk.VUNGLE, nativeAd, null, blocked::add);
        assertTrue(incidents(4));
        assertArrayEquals(ADULT, blocked.get(3).getBlockReasons());

        // MRAID full-screen ads are checked in Vungle's activity once they show.
        BaseAd mraid = new BaseAd("int-2");
        mraid.setListener((BaseAdListener) AppHarbr.addInterstitial(AdSdk.VUNGLE, mraid, new AppListener(), blocked::add));
        showBlocked(activity, mraid, AdFormat.INTERSTITIAL);
        BaseAd mraidRewarded = new BaseAd("rew-2");
        mraidRewarded.setListener((BaseAdListener) AppHarbr.addRewardedAd(AdSdk.VUNGLE, mraidRewarded, new AppListener(), blocked::add));
        showBlocked(activity, mraidRewarded, AdFormat.REWARDED);

        // An empty creative fails to load, and the app hears it.
        BaseAd empty = new BaseAd("int-3");
        empty.setListener((BaseAdListener) AppHarbr.addInterstitial(AdSdk.VUNGLE, empty, new AppListener(), blocked::add));
        empty.load("");
        assertEquals("failed int-3", appHeard.get(appHeard.size() - 1));
    }

    /** Loads the MRAID ad, shows it once the app heard the load, answers its page and expects the block. */
    private void showBlocked(Activity activity, BaseAd ad, AdFormat format) throws Exception {
        int before = blocked.size();
        ad.load(MARKUP);
        assertTrue(SdkHost.await(() -> appHeard.contains("loaded " + ad.placementId)));
        ad.show(activity);
        ActivityController<VungleActivity> shown = Robolectric.buildActivity(VungleActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        assertEquals("BLOCKED", page.answerUntilBlocked(shown.get().getWindow().getDecorView(), ad, format));
        assertArrayEquals(ADULT, blocked.get(before).getBlockReasons());
        assertTrue(appHeard.contains("started " + ad.placementId));
        shown.get().finish();
        shown.pause().stop().destroy();
    }

    /** Waits for the app to have heard n incidents (a full-screen ad's comes 800 ms late on the main looper's clock). */
    private boolean incidents(int n) throws InterruptedException {
        return SdkHost.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return blocked.size() == n;
        });
    }

    private class AppListener implements BaseAdListener {
        @Override public void onAdLoaded(BaseAd ad) { appHeard.add("loaded " + ad.placementId); }
        @Override public void onAdStart(BaseAd ad) { appHeard.add("started " + ad.placementId); }
        @Override public void onAdClicked(BaseAd ad) { }
        @Override public void onAdEnd(BaseAd ad) { }
        @Override public void onAdFailedToLoad(BaseAd ad, VungleError error) { appHeard.add("failed " + ad.placementId); }
    }
}
