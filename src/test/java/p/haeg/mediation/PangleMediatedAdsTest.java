package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxNativeAd;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxFullscreenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Pangle's ads served inside MAX (MAX's ad carries Pangle's own ad, as its adapter leaves it): the SDK finds
 * Pangle's ad, checks it by Pangle's path, and the app still hears MAX's ad.
 */
@RunWith(RobolectricTestRunner.class)
public class PangleMediatedAdsTest {

    static final AdBlockReason[] ADULT = {AdBlockReason.ADULT_CONTENT};

    private final SdkHost host = new SdkHost();
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();
    private final MaxApp app = new MaxApp();
    private final List<String> appHeard = app.heard;

    @After
    public void stop() throws Exception {
        host.stop();
    }

    /** MAX's ad as Pangle's adapter leaves it: the network's name, placement and Pangle's own ad. */
    private static MaxAd served(String adUnitId, Object pangleAd) {
        return new MaxAd(adUnitId, "Pangle", pangleAd) {
            @Override
            public String getNetworkPlacement() {
                return "pangle-placement";
            }
        };
    }

    /** Waits for the app to have heard n incidents (a full-screen ad's comes 800 ms late on the main looper's clock). */
    private boolean incidents(int n) throws InterruptedException {
        return SdkHost.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return blocked.size() >= n;
        }) && blocked.size() == n;
    }

    /** A full-screen MAX ad that Pangle served loads; Pangle's JSON is checked at load and the incident reaches the app. */
    private void loadFullscreen(MaxFullscreenAd<?> max, MaxAd served, AdFormat format) throws Exception {
        int incidents = blocked.size() + 1;
        max.loadMediated(served);
        assertTrue(SdkHost.await(() -> appHeard.contains("loaded " + served.getAdUnitId())
                && AppHarbr.getResult(max, format).getAdStateResult() == AdStateResult.BLOCKED));
        assertTrue(incidents(incidents));
        assertArrayEquals(ADULT, blocked.get(incidents - 1).getBlockReasons());
    }

    @Test
    public void blocksPangleAdsServedInsideMax() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));
        Context context = RuntimeEnvironment.getApplication();

        // Interstitial (AdAdapterFactory's PANGLE interstitial arm): Pangle's ad found in MAX's, its JSON checked at load.
        PAGInterstitialAd pangleInterstitial = new PAGInterstitialAd("pangle-inter");
        pangleInterstitial.hostLoad(PangleAdsTest.BAD, new PAGInterstitialAdLoadListener() {
            @Override public void onAdLoaded(PAGInterstitialAd ad) { }
            @Override public void onError(int code, String message) { }
        });
        MaxInterstitialAd interstitial = new MaxInterstitialAd("max-pangle-inter");
        interstitial.setListener((MaxAdListener) AppHarbr.addInterstitial(AdSdk.MAX, interstitial, app, blocked::add));
        loadFullscreen(interstitial, served("max-pangle-inter", pangleInterstitial), AdFormat.INTERSTITIAL);

        // Rewarded (PangleRewardedAdapter2): the same, through the rewarded arm's own lookup.
        PAGRewardedAd pangleRewarded = new PAGRewardedAd("pangle-rewarded", new PAGRewardItem(1, "coin"));
        pangleRewarded.hostLoad(PangleAdsTest.BAD, new PAGRewardedAdLoadListener() {
            @Override public void onAdLoaded(PAGRewardedAd ad) { }
            @Override public void onError(int code, String message) { }
        });
        MaxRewardedAd rewarded = new MaxRewardedAd("max-pangle-rewarded");
        rewarded.setListener((MaxRewardedAdListener) AppHarbr.addRewardedAd(AdSdk.MAX, rewarded, app, blocked::add));
        loadFullscreen(rewarded, served("max-pangle-rewarded", pangleRewarded), AdFormat.REWARDED);

        // Native (PangleNativeAdapter): its response JSON, with the landing page on the blocked host.
        PAGNativeAd pangleNative = new PAGNativeAd("pangle-native");
        pangleNative.hostLoad("{\"title\":\"Buy\",\"icon\":\"https://cdn.example/i.png\",\"link\":\"https://bad-ads.example/land\"}");
        MaxAd maxNative = served("max-pangle-native", pangleNative);
        maxNative.nativeAd = new MaxNativeAd("{\"title\":\"Buy\"}");
        AppHarbr.addNativeAd(AdSdk.MAX, maxNative, null, blocked::add);
        assertTrue(SdkHost.await(() -> AppHarbr.getResult(maxNative, AdFormat.NATIVE).getAdStateResult() == AdStateResult.BLOCKED));

        // Banner (PangleBannerLoader): the page in Pangle's banner view, inside MAX's, checked by its links.
        PAGBannerAd pangleBanner = new PAGBannerAd("pangle-banner", PageStandIn.locationPage(context));
        pangleBanner.hostLoad("<html><body><a href=\"https://bad-ads.example/x\">Buy</a></body></html>", new PAGBannerAdLoadListener() {
            @Override public void onAdLoaded(PAGBannerAd ad) { }
            @Override public void onError(int code, String message) { }
        });
        MaxAdView max = new MaxAdView("max-pangle-banner", context);
        max.setListener((MaxAdViewAdListener) AppHarbr.addBanner(AdSdk.MAX, max, null, blocked::add));
        max.loadMediated(served("max-pangle-banner", pangleBanner), pangleBanner.getBannerView());
        assertEquals("BLOCKED", new PageStandIn().answerUntilBlocked(pangleBanner.getBannerView(), max, AdFormat.BANNER));
    }
}
