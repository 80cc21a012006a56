/*
 * Runs one Robolectric test across seven networks. Each helper wraps a network's own ad object in
 * a MAX ad through served() and loads it with loadMediated, so the SDK must reach through MAX's ad
 * to the network's. Full-screen ads are made by interstitial() or rewarded(), which register
 * MaxApp as the app listener. They are then checked at load by loadFullscreen, or shown and their
 * page answered with PageStandIn until the result reads BLOCKED. Banners go through loadBanner and
 * natives through addNativeAd with no app listener. The blocked list and appHeard are shared by
 * every helper for the whole test, so each step counts incidents from the current size.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyInterstitial;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxNativeAd;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxFullscreenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.rendering.InMobiAdActivity;
import com.my.target.ads.MyTargetView;
import com.my.target.common.models.IAdLoadingError;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Networks' ads served inside MAX (MAX's ad carries the network's own ad, as its adapter leaves it): the SDK
 * finds the network's ad, checks it by that network's path, and the app still hears MAX's ad.
 */
@RunWith(RobolectricTestRunner.class)
public class MaxMediatedAdsTest {

    /**
     * Block reasons each expected incident carries; compared as a whole array, so an incident with
     * any extra reason fails the check.
     */
    static final AdBlockReason[] ADULT = {AdBlockReason.ADULT_CONTENT};
    /**
     * Yandex creatives as the network's JSON: the interstitial keeps its landing URL under
     * creative, and the native one keeps a title asset and a link under ads. The test expects both
     * to end BLOCKED.
     */
    static final String YANDEX_INTERSTITIAL = "{\"native\":{\"creative\":[{\"id\":\"cr-1\",\"link\":{\"url\":\"https://bad-ads.example/land\"}}]}}";
    static final String YANDEX_NATIVE = "{\"native\":{\"ads\":[{\"id\":\"cr-2\",\"assets\":[{\"name\":\"title\",\"value\":\"Win\"}],\"link\":{\"url\":\"https://bad-ads.example/land\"}}]}}";
    static final String BAD_PAGE = "<html><body><a href=\"https://bad-ads.example/x\">Buy</a></body></html>";

    /**
     * Started inside the test and stopped in stop(), which JUnit runs after the test even when an
     * assertion fails.
     */
    private final SdkHost host = new SdkHost();
    /**
     * Incident sink passed as the incident callback of every ad here. It is a copy-on-write list,
     * so the polling lambdas can read it while callbacks append.
     */
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();
    /**
     * App-side listener for full-screen ads; appHeard aliases its heard list, whose entries name
     * the event and the ad unit id, such as "loaded max-yandex-inter".
     */
    private final MaxApp app = new MaxApp();
    private final List<String> appHeard = app.heard;

    @After
    public void stop() throws Exception {
        host.stop();
    }

    /** A full-screen MAX ad that the network served loads; the check's incident reaches the app 800 ms later. */
    private void loadFullscreen(MaxFullscreenAd<?> max, MaxAd served, AdFormat format) throws Exception {
        // The count expected after exactly one new incident, one past that incident's index: with
        // 2 earlier incidents it is 3, and the reasons are read from index 2.
        int incidents = blocked.size() + 1;
        max.loadMediated(served);
        // Both must hold in the same poll: MAX's load reached the app, and the SDK's stored result
        // for this MAX ad is already BLOCKED, so the check ran at load, before any show.
        assertTrue(SdkHost.await(() -> appHeard.contains("loaded " + served.getAdUnitId())
                && AppHarbr.getResult(max, format).getAdStateResult() == AdStateResult.BLOCKED));
        // The incident itself comes later than the result, so it is awaited separately with the
        // looper advanced.
        assertTrue(incidents(incidents));
        assertArrayEquals(ADULT, blocked.get(incidents - 1).getBlockReasons());
    }

    /** MAX's ad as a mediated network's adapter leaves it: the network's name, placement and own ad. */
    private static MaxAd served(String adUnitId, String network, Object networkAd) {
        // Anonymous subclass so getNetworkPlacement returns the network name plus "-placement",
        // e.g. "Yandex-placement"; the constructor takes the ad unit id, the network name and the
        // network's ad object.
        return new MaxAd(adUnitId, network, networkAd) {
            @Override
            public String getNetworkPlacement() {
                return network + "-placement";
            }
        };
    }

    /** Waits for the app to have heard n incidents (a full-screen ad's comes 800 ms late on the main looper's clock). */
    private boolean incidents(int n) throws InterruptedException {
        // Polls until at least n incidents came, then demands exactly n, so a duplicate incident
        // fails too.
        return SdkHost.await(() -> {
            // Each poll moves the main looper's clock 100 ms so work posted for later on it runs;
            // an incident posted 800 ms ahead needs about eight polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return blocked.size() >= n;
        }) && blocked.size() == n;
    }

    /** A banner whose page the network shows in its own view, inside MAX's. */
    private void loadBanner(String network, Object networkAd, View networkView, View page) throws Exception {
        // Ad unit id built from the network name, e.g. "max-InMobi-banner" for InMobi.
        MaxAdView max = new MaxAdView("max-" + network + "-banner", RuntimeEnvironment.getApplication());
        // No app listener for banners: only the incident callback and the stored result are
        // checked.
        max.setListener((MaxAdViewAdListener) AppHarbr.addBanner(AdSdk.MAX, max, null, blocked::add));
        // The network's view is placed in MAX's as its adapter would; the page answered may be
        // that view itself or a WebView inside it.
        max.loadMediated(served(max.adUnitId, network, networkAd), networkView);
        // answerUntilBlocked answers the page's scripts and returns the result's name, so anything
        // but BLOCKED fails.
        assertEquals("BLOCKED", new PageStandIn().answerUntilBlocked(page, max, AdFormat.BANNER));
    }

    /**
     * setListener with the wrapper AppHarbr.addInterstitial returns is done before any load, so
     * the SDK's listener is in place when MAX reports it; MaxApp sits behind the wrapper.
     */
    private MaxInterstitialAd interstitial(String adUnitId) {
        MaxInterstitialAd max = new MaxInterstitialAd(adUnitId);
        max.setListener((MaxAdListener) AppHarbr.addInterstitial(AdSdk.MAX, max, app, blocked::add));
        return max;
    }

    /**
     * Same as interstitial(), but through addRewardedAd, whose wrapper is a rewarded listener.
     */
    private MaxRewardedAd rewarded(String adUnitId) {
        MaxRewardedAd max = new MaxRewardedAd(adUnitId);
        max.setListener((MaxRewardedAdListener) AppHarbr.addRewardedAd(AdSdk.MAX, max, app, blocked::add));
        return max;
    }

    @Test
    public void blocksNetworksAdsServedInsideMax() throws Exception {
        // One host serves all seven networks; the first failing assertion ends the test, so later
        // networks are not reached.
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));
        Context context = RuntimeEnvironment.getApplication();
        // The order matters only through the shared blocked list, which each helper reads relative
        // to its current size.
        yandex(context);
        myTarget(context);
        vungle(context);
        inMobi(context);
        chartboost(context);
        adColony(context);
        fyber(context);
    }

    private void yandex(Context context) throws Exception {
        // Interstitial: its JSON's landing page, checked at load.
        com.yandex.mobile.ads.interstitial.InterstitialAd interstitial = new com.yandex.mobile.ads.interstitial.InterstitialAd("yandex-inter");
        // Empty listeners: the network's own load callbacks are not checked, only what MAX's ad
        // reports.
        interstitial.hostLoad(YANDEX_INTERSTITIAL, new InterstitialAdLoadListener() {
            @Override public void onAdLoaded(com.yandex.mobile.ads.interstitial.InterstitialAd ad) { }
            @Override public void onAdFailedToLoad(AdRequestError error) { }
        });
        // The Yandex ad is loaded on its own first, then wrapped under one id, "max-yandex-inter",
        // for both MAX's ad unit and the served ad.
        loadFullscreen(interstitial("max-yandex-inter"), served("max-yandex-inter", "Yandex", interstitial), AdFormat.INTERSTITIAL);

        // Rewarded: its campaign's JSON, checked at load; one whose media asset carries a VAST is checked as VAST.
        String vast = Base64.getEncoder().encodeToString(PrebidAdsTest.VAST.getBytes(StandardCharsets.UTF_8));
        // A Yandex native JSON whose media asset holds the VAST as Base64, so this creative takes
        // the VAST path.
        String video = "{\"native\":{\"ads\":[{\"id\":\"cr-3\",\"assets\":[{\"name\":\"media\",\"value\":{\"media\":{\"vast\":\"" + vast + "\"}}}]}]}}";
        // Two rounds: YANDEX_NATIVE checked as JSON, then video checked as VAST; each must end
        // BLOCKED with adult-content reasons.
        for (String creative : new String[]{YANDEX_NATIVE, video}) {
            com.yandex.mobile.ads.rewarded.RewardedAd rewarded = new com.yandex.mobile.ads.rewarded.RewardedAd("yandex-rewarded", 5, "coins");
            rewarded.hostLoad(creative, new RewardedAdLoadListener() {
                @Override public void onAdLoaded(com.yandex.mobile.ads.rewarded.RewardedAd ad) { }
                @Override public void onAdFailedToLoad(AdRequestError error) { }
            });
            // The creative's length tells the two ad unit ids apart, since each round waits for
            // its own "loaded <id>" entry.
            String adUnitId = "max-yandex-rewarded-" + creative.length();
            loadFullscreen(rewarded(adUnitId), served(adUnitId, "Yandex", rewarded), AdFormat.REWARDED);
        }

        // Banner: the native JSON its view holds, checked at load.
        BannerAdView banner = new BannerAdView("yandex-banner");
        banner.hostLoad(YANDEX_NATIVE, new BannerAdEventListener() {
            @Override public void onAdLoaded() { }
            @Override public void onAdFailedToLoad(AdRequestError error) { }
            @Override public void onAdClicked() { }
            @Override public void onLeftApplication() { }
            @Override public void onReturnedToApplication() { }
            @Override public void onImpression(ImpressionData data) { }
        });
        MaxAdView max = new MaxAdView("max-yandex-banner", context);
        max.setListener((MaxAdViewAdListener) AppHarbr.addBanner(AdSdk.MAX, max, null, blocked::add));
        int before = blocked.size();
        // No network view: the Yandex banner's JSON is checked at load, so there is no page to
        // answer.
        max.loadMediated(served("max-yandex-banner", "Yandex", banner), null);
        // Waits for the BLOCKED result and exactly one new incident together.
        assertTrue(SdkHost.await(() -> AppHarbr.getResult(max, AdFormat.BANNER).getAdStateResult() == AdStateResult.BLOCKED
                && blocked.size() == before + 1));
    }

    private void myTarget(Context context) throws Exception {
        // Interstitial with an HTML creative: checked in the ad's page once it shows.
        com.my.target.ads.InterstitialAd interstitial = new com.my.target.ads.InterstitialAd(7);
        interstitial.setListener(new com.my.target.ads.InterstitialAd.InterstitialAdListener() {
            @Override public void onLoad(com.my.target.ads.InterstitialAd ad) { }
            @Override public void onNoAd(IAdLoadingError error, com.my.target.ads.InterstitialAd ad) { }
            @Override public void onClick(com.my.target.ads.InterstitialAd ad) { }
            @Override public void onDisplay(com.my.target.ads.InterstitialAd ad) { }
            @Override public void onDismiss(com.my.target.ads.InterstitialAd ad) { }
            @Override public void onVideoCompleted(com.my.target.ads.InterstitialAd ad) { }
        });
        // Loads the HTML creative into the network ad before it is wrapped; its check runs only
        // once the page shows.
        interstitial.hostLoad(BAD_PAGE);
        MaxInterstitialAd maxInterstitial = interstitial("max-mytarget-inter");
        maxInterstitial.loadMediated(served("max-mytarget-inter", "MyTarget", interstitial));
        // MAX's show waits until the app heard MAX's load, as an app would.
        assertTrue(SdkHost.await(() -> appHeard.contains("loaded max-mytarget-inter")));
        // The network's show gets a fresh WebView first; MAX's show follows, and the network ad's
        // page field is what gets answered.
        interstitial.hostShow(new WebView(context));
        maxInterstitial.show();
        assertEquals("BLOCKED", new PageStandIn().answerUntilBlocked(interstitial.page, maxInterstitial, AdFormat.INTERSTITIAL));

        // Rewarded: its JSON's landing page, checked when it shows.
        com.my.target.ads.RewardedAd rewarded = new com.my.target.ads.RewardedAd(2);
        rewarded.setListener(new com.my.target.ads.RewardedAd.RewardedAdListener() {
            @Override public void onLoad(com.my.target.ads.RewardedAd ad) { }
            @Override public void onNoAd(IAdLoadingError error, com.my.target.ads.RewardedAd ad) { }
            @Override public void onClick(com.my.target.ads.RewardedAd ad) { }
            @Override public void onDisplay(com.my.target.ads.RewardedAd ad) { }
            @Override public void onDismiss(com.my.target.ads.RewardedAd ad) { }
            @Override public void onReward(com.my.target.ads.Reward reward, com.my.target.ads.RewardedAd ad) { }
        });
        rewarded.hostLoad(MyTargetAdsTest.BAD_JSON);
        MaxRewardedAd maxRewarded = rewarded("max-mytarget-rewarded");
        maxRewarded.loadMediated(served("max-mytarget-rewarded", "MyTarget", rewarded));
        assertTrue(SdkHost.await(() -> appHeard.contains("loaded max-mytarget-rewarded")));
        // Counted after the load, because this ad's incident comes at show.
        int before = blocked.size();
        maxRewarded.show();
        // Waits for the BLOCKED result and MaxApp's "shown" entry for this unit, then for exactly
        // one delayed incident.
        assertTrue(SdkHost.await(() -> AppHarbr.getResult(maxRewarded, AdFormat.REWARDED).getAdStateResult() == AdStateResult.BLOCKED
                && appHeard.contains("shown max-mytarget-rewarded")));
        assertTrue(incidents(before + 1));

        // Native: its assets, with an icon on the blocked host.
        com.my.target.nativeads.NativeAd nativeAd = new com.my.target.nativeads.NativeAd(3);
        nativeAd.hostLoad("{\"title\":\"Buy\",\"icon\":\"https://bad-ads.example/icon.png\"}");
        MaxAd maxNative = served("max-mytarget-native", "MyTarget", nativeAd);
        // MAX's native ad holds only the title; the icon URL sits only in the network's native ad,
        // so a block here has to come from the network's assets.
        maxNative.nativeAd = new MaxNativeAd("{\"title\":\"Buy\"}");
        // No app listener, and the returned value is unused; only the stored NATIVE result is
        // checked.
        AppHarbr.addNativeAd(AdSdk.MAX, maxNative, null, blocked::add);
        assertTrue(SdkHost.await(() -> AppHarbr.getResult(maxNative, AdFormat.NATIVE).getAdStateResult() == AdStateResult.BLOCKED));

        // Banner: the page in its view, checked by its links.
        MyTargetView banner = new MyTargetView(context, 4);
        banner.setListener(new MyTargetView.MyTargetViewListener() {
            @Override public void onLoad(MyTargetView view) { }
            @Override public void onNoAd(IAdLoadingError error, MyTargetView view) { }
            @Override public void onShow(MyTargetView view) { }
            @Override public void onClick(MyTargetView view) { }
        });
        // BAD_PAGE is loaded into the WebView that locationPage returns.
        banner.hostLoad(BAD_PAGE, PageStandIn.locationPage(context));
        // The MyTarget view is at once the network ad, the view placed in MAX's, and the page
        // answered.
        loadBanner("MyTarget", banner, banner, banner);
    }

    private void vungle(Context context) throws Exception {
        // Interstitial and rewarded video: the response JSON's landing page, checked at load.
        com.vungle.ads.BaseAd interstitial = new com.vungle.ads.BaseAd("vungle-inter");
        // VIDEO goes into two separate BaseAd objects, one per format, each checked at load by
        // loadFullscreen.
        interstitial.load(VungleAdsTest.VIDEO);
        loadFullscreen(interstitial("max-vungle-inter"), served("max-vungle-inter", "Vungle", interstitial), AdFormat.INTERSTITIAL);
        com.vungle.ads.BaseAd rewarded = new com.vungle.ads.BaseAd("vungle-rewarded");
        rewarded.load(VungleAdsTest.VIDEO);
        loadFullscreen(rewarded("max-vungle-rewarded"), served("max-vungle-rewarded", "Vungle", rewarded), AdFormat.REWARDED);

        // Banner: its markup in the WebView of its view, checked by its links.
        com.vungle.ads.BannerAd banner = new com.vungle.ads.BannerAd(context, "vungle-banner");
        banner.load(VungleAdsTest.MARKUP);
        // The banner's own view serves as the placed view and as the page to answer.
        loadBanner("Vungle", banner, banner.getBannerView(), banner.getBannerView());

        // Native: its response's landing page.
        com.vungle.ads.NativeAd nativeAd = new com.vungle.ads.NativeAd("vungle-native");
        // The landing URL sits in the template settings as the CTA button's replacement value.
        nativeAd.load("{\"creativeId\":\"cr-n\",\"adTitle\":\"Shop\",\"adUnit\":{\"templateSettings\":{\"normalReplacements\":"
                + "{\"CTA_BUTTON_URL\":\"https://bad-ads.example/land\"}}}}");
        MaxAd maxNative = served("max-vungle-native", "Vungle", nativeAd);
        maxNative.nativeAd = new MaxNativeAd("{\"title\":\"Shop\"}");
        AppHarbr.addNativeAd(AdSdk.MAX, maxNative, null, blocked::add);
        assertTrue(SdkHost.await(() -> AppHarbr.getResult(maxNative, AdFormat.NATIVE).getAdStateResult() == AdStateResult.BLOCKED));
    }

    private void inMobi(Context context) throws Exception {
        // Interstitial: the page in its WebView, found once MAX reports the ad loaded.
        InMobiInterstitial interstitial = new InMobiInterstitial(context, 11L);
        interstitial.load(BAD_PAGE);
        MaxInterstitialAd maxInterstitial = interstitial("max-inmobi-inter");
        maxInterstitial.loadMediated(served("max-inmobi-inter", "InMobi", interstitial));
        // Answered right after loadMediated; the app's "loaded" entry is checked afterwards.
        assertEquals("BLOCKED", new PageStandIn().answerUntilBlocked(interstitial.webView, maxInterstitial, AdFormat.INTERSTITIAL));
        assertTrue(SdkHost.await(() -> appHeard.contains("loaded max-inmobi-inter")));

        // Rewarded: the page in InMobi's ad activity once the ad shows.
        InMobiInterstitial rewarded = new InMobiInterstitial(context, 13L);
        rewarded.load(BAD_PAGE);
        MaxRewardedAd maxRewarded = rewarded("max-inmobi-rewarded");
        maxRewarded.loadMediated(served("max-inmobi-rewarded", "InMobi", rewarded));
        assertTrue(SdkHost.await(() -> appHeard.contains("loaded max-inmobi-rewarded")));
        // The network's show starts InMobi's ad activity, built here from the next activity
        // started on the application; MAX's show follows, and the page is answered in that
        // activity's window.
        rewarded.show();
        InMobiAdActivity shown = Robolectric.buildActivity(InMobiAdActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        maxRewarded.show();
        assertEquals("BLOCKED", new PageStandIn().answerUntilBlocked(shown.getWindow().getDecorView(), maxRewarded, AdFormat.REWARDED));

        // Native: its assets, with an icon on the blocked host.
        InMobiNative nativeAd = new InMobiNative(14L);
        nativeAd.load("{\"title\":\"Buy\",\"iconUrl\":\"https://bad-ads.example/icon.png\"}");
        MaxAd maxNative = served("max-inmobi-native", "InMobi", nativeAd);
        maxNative.nativeAd = new MaxNativeAd("{\"title\":\"Buy\"}");
        AppHarbr.addNativeAd(AdSdk.MAX, maxNative, null, blocked::add);
        assertTrue(SdkHost.await(() -> AppHarbr.getResult(maxNative, AdFormat.NATIVE).getAdStateResult() == AdStateResult.BLOCKED));

        // Banner: the WebView inside InMobi's banner view.
        InMobiBanner banner = new InMobiBanner(context, 12L);
        banner.load(BAD_PAGE);
        loadBanner("InMobi", banner, banner, banner);
    }

    private void chartboost(Context context) throws Exception {
        // Interstitial and rewarded: the landing page among the response's values, checked at load; a VAST response as VAST.
        String vast = "{\"{% crid %}\":\"cr-cbv\",\"{% video_link %}\":\"https://cdn.example/v.mp4\",\"{% encoding %}\":\"base64\",\"{% adm %}\":\""
                + Base64.getEncoder().encodeToString(PrebidAdsTest.VAST.getBytes(StandardCharsets.UTF_8)) + "\"}";
        // Two responses times two formats gives four loads, each through a new Chartboost
        // Interstitial object, since that one class carries both formats here.
        for (String response : new String[]{"{\"{% crid %}\":\"cr-cb\",\"link\":\"https://bad-ads.example/land\"}", vast})
        for (AdFormat format : new AdFormat[]{AdFormat.INTERSTITIAL, AdFormat.REWARDED}) {
            com.chartboost.sdk.ads.Interstitial ad = new com.chartboost.sdk.ads.Interstitial("cb-" + format);
            ad.load(response);
            // Ids combine the format's string and the response's length, so all four ad unit ids
            // differ.
            String adUnitId = "max-chartboost-" + format + "-" + response.length();
            loadFullscreen(format == AdFormat.INTERSTITIAL ? interstitial(adUnitId) : rewarded(adUnitId), served(adUnitId, "Chartboost", ad), format);
        }

        // Banner: its page, in the WebView its banner renders in.
        WebView page = PageStandIn.locationPage(context);
        // The same WebView is given to the banner to render in and to loadBanner as both view and
        // page.
        com.chartboost.sdk.ads.Banner banner = new com.chartboost.sdk.ads.Banner(page, "cb-banner");
        banner.load(BAD_PAGE);
        loadBanner("Chartboost", banner, page, page);
    }

    private void adColony(Context context) throws Exception {
        // Interstitial and rewarded: the page, polled for in the ad once it shows.
        for (AdFormat format : new AdFormat[]{AdFormat.INTERSTITIAL, AdFormat.REWARDED}) {
            // A fresh AdColony ad per format, each under its own zone.
            AdColonyInterstitial ad = new AdColonyInterstitial(context, "zone-" + format);
            ad.load(BAD_PAGE);
            String adUnitId = "max-adcolony-" + format;
            MaxFullscreenAd<?> max = format == AdFormat.INTERSTITIAL ? interstitial(adUnitId) : rewarded(adUnitId);
            max.loadMediated(served(adUnitId, "AdColony", ad));
            assertTrue(SdkHost.await(() -> appHeard.contains("loaded " + adUnitId)));
            // Counted after the load, because this check runs once the ad shows.
            int before = blocked.size();
            max.show();
            // Each poll answers the ad's WebView again and advances the main looper 100 ms, so a
            // page found late still gets its answers.
            assertTrue(SdkHost.await(() -> {
                new PageStandIn().answer(ad.webView);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return blocked.size() > before;
            }));
            // The first incident after before must carry adult content only; later ones are not
            // inspected.
            assertArrayEquals(ADULT, blocked.get(before).getBlockReasons());
        }

        // Banner: the WebView inside its view.
        AdColonyAdView banner = new AdColonyAdView(context, "zone-banner");
        banner.load(BAD_PAGE);
        loadBanner("AdColony", banner, banner, banner);
    }

    private void fyber(Context context) throws Exception {
        // Interstitial and rewarded: the spot's page, the spot found among those DT Exchange holds by the
        // placement id in MAX's waterfall.
        for (AdFormat format : new AdFormat[]{AdFormat.INTERSTITIAL, AdFormat.REWARDED}) {
            String spotId = "spot-" + format;
            // Created through the manager, which holds the spot under spotId, the id the waterfall
            // below names.
            InneractiveAdSpot spot = InneractiveAdSpotManager.get().createSpot(spotId);
            spot.load(context, BAD_PAGE);
            String adUnitId = "max-fyber-" + format;
            MaxAd served = served(adUnitId, "DT Exchange", spot);
            Bundle credentials = new Bundle();
            // The credentials' placement_id equals spotId, the only link from MAX's ad to this
            // spot.
            credentials.putString("placement_id", spotId);
            // One loaded network response, naming DT Exchange and MAX's Inneractive adapter class.
            served.waterfall = new MaxAdWaterfallInfo(List.of(new MaxNetworkResponseInfo(
                    new MaxMediatedNetworkInfo("DT Exchange", "com.applovin.mediation.adapters.InneractiveMediationAdapter"),
                    MaxNetworkResponseInfo.AdLoadState.AD_LOADED, credentials)));
            MaxFullscreenAd<?> max = format == AdFormat.INTERSTITIAL ? interstitial(adUnitId) : rewarded(adUnitId);
            max.loadMediated(served);
            // The spot's page is answered right after the load; the app's "loaded" entry is
            // checked afterwards.
            assertEquals("BLOCKED", new PageStandIn().answerUntilBlocked(spot.webViewController.webView, max, format));
            assertTrue(SdkHost.await(() -> appHeard.contains("loaded " + adUnitId)));
        }
    }
}
