package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxFullscreenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * MAX interstitial and rewarded ads served by AppLovin as HTML or as VAST: the page in AppLovin's activity (for VAST,
 * its player page) is checked once it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MaxHtmlAdsTest {

    private final SdkHost host = new SdkHost();
    private final PageStandIn page = new PageStandIn();
    private final List<String> app = new CopyOnWriteArrayList<>();
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void aBadPageIsBlockedWhenItShowsAndTheAppStillHearsIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        MaxInterstitialAd interstitial = new MaxInterstitialAd("max-html");
        interstitial.setListener((MaxAdListener) AppHarbr.addInterstitial(AdSdk.MAX, interstitial, appListener(), blocked::add));
        showBlocked(activity, interstitial, AdFormat.INTERSTITIAL, AdMobFullscreenTest.BAD, null);

        MaxRewardedAd rewarded = new MaxRewardedAd("max-html-rewarded");
        rewarded.setListener((MaxRewardedAdListener) AppHarbr.addRewardedAd(AdSdk.MAX, rewarded, appListener(), blocked::add));
        showBlocked(activity, rewarded, AdFormat.REWARDED, AdMobFullscreenTest.BAD, null);
        assertEquals(AdSdk.APPLOVIN, blocked.get(1).getAdNetwork());

        // As VAST: AppLovin's activity shows its player page in a WebView the host gives, which answers each script.
        MaxInterstitialAd vastInterstitial = new MaxInterstitialAd("max-vast");
        vastInterstitial.setListener((MaxAdListener) AppHarbr.addInterstitial(AdSdk.MAX, vastInterstitial, appListener(), blocked::add));
        showBlocked(activity, vastInterstitial, AdFormat.INTERSTITIAL, vastResponse("max-vast"), page.answeringPage(activity));
        MaxRewardedAd vastRewarded = new MaxRewardedAd("max-vast-rewarded");
        vastRewarded.setListener((MaxRewardedAdListener) AppHarbr.addRewardedAd(AdSdk.MAX, vastRewarded, appListener(), blocked::add));
        showBlocked(activity, vastRewarded, AdFormat.REWARDED, vastResponse("max-vast-rewarded"), page.answeringPage(activity));
        assertEquals(AdSdk.APPLOVIN, blocked.get(2).getAdNetwork());
        assertEquals(AdSdk.APPLOVIN, blocked.get(3).getAdNetwork());
    }

    /** AppLovin's response holding the bad VAST. */
    private static String vastResponse(String zone) {
        return "{\"zone_id\":\"" + zone + "\",\"ads\":[{\"ad_id\":\"7\",\"xml\":\"" + PrebidAdsTest.VAST.replace("\"", "\\\"") + "\"}]}";
    }

    /** Loads the bad creative, shows it in AppLovin's activity (in the host's WebView if given), answers the page and expects the block. */
    private void showBlocked(Activity activity, MaxFullscreenAd<?> ad, AdFormat format, String creative, WebView webView) throws InterruptedException {
        int before = blocked.size();
        ad.load(creative);
        // As an app does, it shows the ad once it heard the load (the SDK has picked its checks by then).
        assertTrue(SdkHost.await(() -> app.contains("loaded")));
        if (webView == null) ad.show(activity); else ad.show(activity, webView);
        ActivityController<AppLovinFullscreenActivity> shown = Robolectric.buildActivity(AppLovinFullscreenActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        assertEquals(format.name(), "BLOCKED", page.answerUntilBlocked(shown.get().getWindow().getDecorView(), ad, format));
        assertEquals(before + 1, blocked.size());
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(before).getBlockReasons());
        assertTrue(app.contains("displayed"));
        app.clear();
        // The user closes the ad: the app's activity is in front again.
        shown.get().finish();
        shown.pause().stop().destroy();
    }

    private MaxRewardedAdListener appListener() {
        return new MaxRewardedAdListener() {
            public void onUserRewarded(MaxAd ad, MaxReward reward) { app.add("rewarded"); }
            public void onAdLoaded(MaxAd ad) { app.add("loaded"); }
            public void onAdDisplayed(MaxAd ad) { app.add("displayed"); }
            public void onAdHidden(MaxAd ad) { app.add("hidden"); }
            public void onAdClicked(MaxAd ad) { app.add("clicked"); }
            public void onAdLoadFailed(String adUnitId, MaxError error) { app.add("failed"); }
            public void onAdDisplayFailed(MaxAd ad, MaxError error) { app.add("display failed"); }
        };
    }
}
