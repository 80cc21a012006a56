package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.applovin.impl.mediation.MaxAdapterParametersImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxFullscreenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.unity3d.services.ads.adunit.AdUnitActivity;
import com.unity3d.services.core.webview.WebView;
import com.unity3d.services.core.webview.WebViewApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unity's bids served inside MAX (MAX keeps the bid's response in the parameters it gives Unity's
 * adapter): the bid is read as a VAST, MRAID or JSON ad by its content type and Unity's page is checked in
 * Unity's activity once it shows, for an interstitial and a rewarded ad; the app's MAX listener still hears each ad.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityMaxTest {

    private final SdkHost host = new SdkHost();
    private final PageStandIn page = new PageStandIn();
    private final MaxApp app = new MaxApp();
    private final List<String> appHeard = app.heard;
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        AdUnitActivity.shown = null;
        host.stop();
    }

    @Test
    public void unityBidsInsideMaxAreBlockedInUnitysActivity() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        // The bid's content type picks the path: VAST, MRAID (Unity's page) or JSON (a campaign shown in Unity's page).
        for (String contentType : new String[]{"programmatic/vast-vpaid", "programmatic/mraid", "comet/campaign"}) {
            MaxInterstitialAd interstitial = new MaxInterstitialAd("max-unity-inter-" + contentType);
            interstitial.setListener((MaxAdListener) AppHarbr.addInterstitial(AdSdk.MAX, interstitial, app, blocked::add));
            showInUnity(activity, interstitial, AdFormat.INTERSTITIAL, contentType);

            MaxRewardedAd rewarded = new MaxRewardedAd("max-unity-rewarded-" + contentType);
            rewarded.setListener((MaxRewardedAdListener) AppHarbr.addRewardedAd(AdSdk.MAX, rewarded, app, blocked::add));
            showInUnity(activity, rewarded, AdFormat.REWARDED, contentType);
        }
    }

    /** MAX serves Unity's bid of that content type; Unity shows its page in its activity, and MAX reports the show once it appears. */
    private void showInUnity(Activity activity, MaxFullscreenAd<?> max, AdFormat format, String contentType) throws Exception {
        int incidents = blocked.size() + 1;
        boolean vast = contentType.endsWith("vast-vpaid");
        String markup = vast ? PrebidAdsTest.VAST : contentType.startsWith("comet")
                ? new JSONObject().put("html", AdMobFullscreenTest.BAD).toString() : AdMobFullscreenTest.BAD;
        JSONObject video = new JSONObject().put("contentType", contentType).put("creativeId", "u-" + max.adUnitId)
                .put("adType", vast ? "VIDEO" : "MRAID").put("appStoreId", "com.example.game")
                .put("markup", URLEncoder.encode(markup, "utf-8"));
        String bid = Base64.getEncoder().encodeToString(new JSONObject().put("media", new JSONObject().put("m1", video))
                .toString().getBytes(StandardCharsets.UTF_8));
        // Unity's WebView, where its ad shows; the SDK runs several scripts in it at once, each answered.
        WebView unityPage = new WebView(activity) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                super.evaluateJavascript(script, callback);
                page.answer(this);
            }
        };
        WebViewApp.currentApp = new WebViewApp(unityPage);
        unityPage.load(AdMobFullscreenTest.BAD);

        max.loadMediated(new MaxAd(max.adUnitId, "Unity", new MaxAdapterParametersImpl(bid)));
        assertTrue(SdkHost.await(() -> appHeard.contains("loaded " + max.adUnitId)));
        AdUnitActivity.shown = max::show;
        AdUnitActivity shown = Robolectric.buildActivity(AdUnitActivity.class).setup().get();
        assertEquals(format + " " + contentType, "BLOCKED", page.answerUntilBlocked(shown.getWindow().getDecorView(), max, format));
        assertTrue(appHeard.contains("shown " + max.adUnitId));
        // A full-screen ad's incident reaches the app 800 ms later, on the main looper's clock.
        assertTrue(SdkHost.await(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return blocked.size() == incidents; }));
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(incidents - 1).getBlockReasons());
    }
}
