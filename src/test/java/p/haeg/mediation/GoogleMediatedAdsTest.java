/*
 * Ads of other networks arrive through AdMob or Ad Manager mediation. Each is loaded into a Google
 * ad by one of the helpers (admobInterstitial, gamInterstitial, admobRewarded, banner) using a
 * mediation adapter and a ResponseInfo naming the adapter class. Each helper hands its ad to
 * AppHarbr before loading and records in appHeard and loaded what the app hears. Every blocked ad
 * is then confirmed by incident (verdict at load), pageBlocked (page answered) or
 * polledPageBlocked (page searched for until found). Each of these raises incidents and waits for
 * blocked to reach that exact size, so the checks must follow the ads in the order their incidents
 * occur. The final comparison of incidents with blocked.size() shows nothing else was blocked,
 * including the clean Pangle ad.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyInterstitial;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.appharbr.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.appharbr.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd;
import com.appharbr.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;
import com.chartboost.sdk.ads.Banner;
import com.chartboost.sdk.ads.Interstitial;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.ads.mediation.chartboost.ChartboostMediationAdapter;
import com.google.ads.mediation.fyber.FyberMediationAdapter;
import com.google.ads.mediation.inmobi.InMobiMediationAdapter;
import com.google.ads.mediation.inmobi.renderers.InMobiBannerAd;
import com.google.ads.mediation.pangle.PangleMediationAdapter;
import com.google.ads.mediation.vungle.VungleMediationAdapter;
import com.google.ads.mediation.yandex.YandexMediationAdapter;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.rendering.InMobiAdActivity;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.reward.player.MBRewardVideoActivity;
import com.mbrg.adapter.custom.interstitialvideoanativedapter.MBridgeCustomAdapterInterstitialVideoNative;
import com.mbrg.adapter.custom.rewardbetaadapter.AdmobNewRewardVideoAdapter;
import com.vungle.ads.BaseAd;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import sg.bigo.ads.api.RewardVideoAd;

/**
 * Ads of other networks served through AdMob's or Ad Manager's mediation, handed to the facade: the SDK names
 * the network from the Google ad's ResponseInfo, finds the network's ad in the mediation adapter the Google ad
 * holds, and blocks a creative whose landing page a rule names, while the app still hears its ad.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleMediatedAdsTest {

    /**
     * Adapter class names as the ResponseInfo reports them; the SDK names the network from this
     * string.
     */
    static final String YANDEX = "com.google.ads.mediation.yandex.YandexMediationAdapter";
    static final String VUNGLE = "com.google.ads.mediation.vungle.VungleMediationAdapter";
    static final String INMOBI = "com.google.ads.mediation.inmobi.InMobiMediationAdapter";
    static final String CHARTBOOST = "com.google.ads.mediation.chartboost.ChartboostMediationAdapter";
    static final String FYBER = "com.google.ads.mediation.fyber.FyberMediationAdapter";
    static final String ADCOLONY = "com.google.ads.mediation.adcolony.AdColonyMediationAdapter";
    /** Bigo reaches AdMob through a custom event. */
    static final String CUSTOM_EVENT = "com.google.android.gms.ads.mediation.customevent.CustomEventAdapter";
    /**
     * One native ad with a creative id and a landing link that a rule blocks. The Yandex rewarded
     * ads and banner load it.
     */
    static final String YANDEX_JSON = "{\"native\":{\"ads\":[{\"id\":\"cr-1\",\"assets\":[{\"name\":\"title\",\"value\":\"Win\"}],"
            + "\"link\":{\"url\":\"https://bad-ads.example/land\"}}]}}";
    static final String BAD = BigoAdsTest.BAD;

    private final SdkHost host = new SdkHost();
    private final PageStandIn page = new PageStandIn();
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();
    private final List<String> appHeard = new CopyOnWriteArrayList<>();
    /** The full-screen ads the app heard loaded, by ad unit id. */
    private final Map<String, FullScreenAd> loaded = new ConcurrentHashMap<>();
    /**
     * The activity that full-screen ads are shown from. It must be built before show(),
     * mintegralShownBlocked() or mintegralInterstitial() use it.
     */
    private Activity app;
    /** The incidents the app has heard so far. */
    private int incidents;

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void blocksNetworkAdsServedThroughGoogleMediation() throws Exception {
        // Built first, because later steps show ads from this activity and build pages on it.
        app = Robolectric.buildActivity(Activity.class).setup().get();
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        // Yandex: the JSON of the Yandex ad the adapter holds, checked at load (rewarded, banner, interstitial).
        com.yandex.mobile.ads.rewarded.RewardedAd yandexRewarded = yandexRewarded("yandex-rewarded");
        // admobRewarded returns the AppHarbr holder, not Google's RewardedAd. incident() asks
        // AppHarbr for the holder's state, while the Google ad goes into loaded.
        Object rewarded = admobRewarded("admob-yandex-rewarded", new YandexMediationAdapter(yandexRewarded), servedBy(YANDEX));
        incident(AdSdk.YANDEX, rewarded, AdFormat.REWARDED);
        BannerAdView yandexBanner = new BannerAdView("yandex-banner");
        // The listener is empty: the test only needs the banner filled with YANDEX_JSON before the
        // adapter wraps it.
        yandexBanner.hostLoad(YANDEX_JSON, new BannerAdEventListener() {
            @Override public void onAdLoaded() { }
            @Override public void onAdFailedToLoad(AdRequestError error) { }
            @Override public void onAdClicked() { }
            @Override public void onLeftApplication() { }
            @Override public void onReturnedToApplication() { }
            @Override public void onImpression(ImpressionData data) { }
        });
        // The banner helper registers the view with AppHarbr before loading it, and here the
        // Yandex ad's JSON is judged at load.
        AdView banner = banner(new AdView(RuntimeEnvironment.getApplication()), AdSdk.ADMOB, new YandexMediationAdapter(yandexBanner), servedBy(YANDEX));
        incident(AdSdk.YANDEX, banner, AdFormat.BANNER);
        Object interstitial = admobInterstitial("admob-yandex-inter", new YandexMediationAdapter(yandexInterstitial("yandex-inter")), servedBy(YANDEX));
        incident(AdSdk.YANDEX, interstitial, AdFormat.INTERSTITIAL);

        // Bigo, through AdMob's custom event: the rewarded ad's VAST at load; the banner's and interstitial's page.
        RewardVideoAd bigoRewarded = new RewardVideoAd("bigo-cr-1");
        // Reuses the VAST from PrebidAdsTest as the Bigo rewarded creative.
        bigoRewarded.hostLoad(PrebidAdsTest.VAST);
        // The ResponseInfo names only the custom event adapter, yet the incident must name
        // BIGO_ADS, so the SDK takes the network from the ad the adapter holds.
        rewarded = admobRewarded("admob-bigo-rewarded", new CustomEventAdapter(bigoRewarded), servedBy(CUSTOM_EVENT));
        incident(AdSdk.BIGO_ADS, rewarded, AdFormat.REWARDED);
        sg.bigo.ads.api.BannerAd bigoBanner = new sg.bigo.ads.api.BannerAd("bigo-cr-2");
        bigoBanner.hostLoad(BAD, PageStandIn.locationPage(RuntimeEnvironment.getApplication()));
        banner = banner(new AdView(RuntimeEnvironment.getApplication()), AdSdk.ADMOB, new CustomEventAdapter(bigoBanner), servedBy(CUSTOM_EVENT));
        pageBlocked(bigoBanner.page, banner, AdFormat.BANNER);
        sg.bigo.ads.api.InterstitialAd bigoInterstitial = new sg.bigo.ads.api.InterstitialAd("bigo-cr-3");
        bigoInterstitial.hostLoad(BAD, PageStandIn.locationPage(RuntimeEnvironment.getApplication()));
        interstitial = admobInterstitial("admob-bigo-inter", new CustomEventAdapter(bigoInterstitial), servedBy(CUSTOM_EVENT));
        // The interstitial's page is checked only once the ad is on screen, so it is shown before
        // pageBlocked.
        show("admob-bigo-inter");
        pageBlocked(bigoInterstitial.page, interstitial, AdFormat.INTERSTITIAL);

        // Vungle: the video ad's JSON at load (interstitial, rewarded); the banner's page in Vungle's banner view.
        interstitial = admobInterstitial("admob-vungle-inter", new VungleMediationAdapter(vungle(new BaseAd("vungle-int"), VungleAdsTest.VIDEO)), servedBy(VUNGLE));
        incident(AdSdk.VUNGLE, interstitial, AdFormat.INTERSTITIAL);
        rewarded = admobRewarded("admob-vungle-rewarded", new VungleMediationAdapter(vungle(new BaseAd("vungle-rew"), VungleAdsTest.VIDEO)), servedBy(VUNGLE));
        incident(AdSdk.VUNGLE, rewarded, AdFormat.REWARDED);
        com.vungle.ads.BannerAd vungleBanner = vungle(new com.vungle.ads.BannerAd(RuntimeEnvironment.getApplication(), "vungle-ban"), VungleAdsTest.MARKUP);
        banner = banner(new AdView(RuntimeEnvironment.getApplication()), AdSdk.ADMOB, new VungleMediationAdapter(vungleBanner), servedBy(VUNGLE));
        // For the banner the page is searched for in Vungle's banner view, not in AdMob's view.
        pageBlocked(vungleBanner.getBannerView(), banner, AdFormat.BANNER);

        // InMobi: the interstitial's page, in the InMobi ad that the adapter listens to; the banner's, in AdMob's banner.
        InMobiInterstitial inMobiInterstitial = new InMobiInterstitial(RuntimeEnvironment.getApplication(), 1L);
        InMobiMediationAdapter inMobiAdapter = new InMobiMediationAdapter(inMobiInterstitial);
        inMobiInterstitial.load(BAD);
        interstitial = admobInterstitial("admob-inmobi-inter", inMobiAdapter, servedBy(INMOBI));
        pageBlocked(inMobiInterstitial.webView, interstitial, AdFormat.INTERSTITIAL);
        InMobiBanner inMobiBanner = new InMobiBanner(RuntimeEnvironment.getApplication(), 2L);
        inMobiBanner.load(BAD);
        banner = banner(new AdView(RuntimeEnvironment.getApplication()), AdSdk.ADMOB, new InMobiBannerAd(inMobiBanner), servedBy(INMOBI));
        // Here AdMob's banner view is both where the page is searched for and the ad whose state
        // is asked for.
        pageBlocked(banner, banner, AdFormat.BANNER);
        InMobiInterstitial inMobiVideo = new InMobiInterstitial(RuntimeEnvironment.getApplication(), 4L);
        InMobiMediationAdapter inMobiVideoAdapter = new InMobiMediationAdapter(inMobiVideo);
        inMobiVideo.load(BAD);
        rewarded = admobRewarded("admob-inmobi-rewarded", inMobiVideoAdapter, servedBy(INMOBI));
        // Shown, the rewarded ad plays in InMobi's activity, where its page is checked.
        assertTrue(SdkHost.await(() -> loaded.containsKey("admob-inmobi-rewarded")));
        ((RewardedAd) loaded.get("admob-inmobi-rewarded")).show(app, reward -> { });
        // show() started InMobi's activity; the shadow application hands back that intent so the
        // activity can be built and set up.
        InMobiAdActivity inMobiActivity = Robolectric.buildActivity(InMobiAdActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The decor view is the activity's whole window, so the page is searched for wherever
        // InMobi placed it.
        pageBlocked(inMobiActivity.getWindow().getDecorView(), rewarded, AdFormat.REWARDED);

        // Chartboost: the ad response's landing page (interstitial) and VAST (rewarded) at load; the banner's page
        // in the Chartboost banner the adapter holds, once AdMob reports the banner opened.
        Interstitial chartboost = new Interstitial("cb-inter");
        // The ad response JSON gives a creative id and the landing link that the verdict at load
        // is based on.
        chartboost.load("{\"{% crid %}\":\"cr-1\",\"link\":\"https://bad-ads.example/land\"}");
        interstitial = admobInterstitial("admob-cb-inter", new ChartboostMediationAdapter(chartboost), servedBy(CHARTBOOST));
        incident(AdSdk.CHARTBOOST, interstitial, AdFormat.INTERSTITIAL);
        Interstitial chartboostVideo = new Interstitial("cb-rewarded");
        // The VAST is carried Base64-encoded under the adm key, with the encoding key saying
        // "base64".
        chartboostVideo.load("{\"{% crid %}\":\"cr-2\",\"{% video_link %}\":\"https://cdn.example/v.mp4\",\"{% encoding %}\":\"base64\",\"{% adm %}\":\""
                + Base64.getEncoder().encodeToString(PrebidAdsTest.VAST.getBytes()) + "\"}");
        rewarded = admobRewarded("admob-cb-rewarded", new ChartboostMediationAdapter(chartboostVideo), servedBy(CHARTBOOST));
        incident(AdSdk.CHARTBOOST, rewarded, AdFormat.REWARDED);
        // The banner is shown in an answering page, so the SDK's scripts get replies once it
        // checks the layout.
        Banner chartboostBanner = new Banner(page.answeringPage(RuntimeEnvironment.getApplication()), "cb-banner");
        chartboostBanner.load(BAD);
        AdView chartboostView = banner(new AdView(RuntimeEnvironment.getApplication()), AdSdk.ADMOB, new ChartboostMediationAdapter(chartboostBanner), servedBy(CHARTBOOST));
        // The click is only valid on a loaded banner, so the test waits for the load. The click
        // stands in for AdMob reporting the banner opened, which is when the page is checked.
        assertTrue(SdkHost.await(() -> appHeard.contains("banner loaded " + chartboostView.hashCode())));
        chartboostView.click();
        // The network is passed as null, so only the reason and the BLOCKED state are checked.
        incident(null, chartboostView, AdFormat.BANNER);

        // DT Exchange (Fyber): the spot that AdMob names in the adapter's credentials; its page is checked.
        InneractiveAdSpot spot = spot("dt-inter");
        // servedBySpot puts the spot id in the adapter's credentials, which is how the SDK finds
        // the spot among all the spots loaded so far.
        interstitial = admobInterstitial("admob-dt-inter", new FyberMediationAdapter(spot), servedBySpot("dt-inter"));
        pageBlocked(spot.webViewController.webView, interstitial, AdFormat.INTERSTITIAL);
        spot = spot("dt-rewarded");
        rewarded = admobRewarded("admob-dt-rewarded", new FyberMediationAdapter(spot), servedBySpot("dt-rewarded"));
        pageBlocked(spot.webViewController.webView, rewarded, AdFormat.REWARDED);
        // A spot is created inline for each banner, and the page is searched for in AdMob's
        // banner.
        banner = banner(new AdView(RuntimeEnvironment.getApplication()), AdSdk.ADMOB, new FyberMediationAdapter(spot("dt-banner")), servedBySpot("dt-banner"));
        pageBlocked(banner, banner, AdFormat.BANNER);

        // AdColony: the page of the AdColony ad, polled for once the Google ad shows; the banner's, in AdMob's banner.
        AdColonyInterstitial adColony = new AdColonyInterstitial(RuntimeEnvironment.getApplication(), "zone-1");
        adColony.load(BAD);
        admobInterstitial("admob-adcolony-inter", new AdColonyMediationAdapter(adColony), servedBy(ADCOLONY));
        show("admob-adcolony-inter");
        // This check searches for the page repeatedly after the show.
        polledPageBlocked(adColony.webView);
        AdColonyInterstitial adColonyVideo = new AdColonyInterstitial(RuntimeEnvironment.getApplication(), "zone-2");
        adColonyVideo.load(BAD);
        admobRewarded("admob-adcolony-rewarded", new AdColonyMediationAdapter(adColonyVideo), servedBy(ADCOLONY));
        show("admob-adcolony-rewarded");
        polledPageBlocked(adColonyVideo.webView);
        AdColonyAdView adColonyBanner = new AdColonyAdView(RuntimeEnvironment.getApplication(), "zone-3");
        adColonyBanner.load(BAD);
        banner = banner(new AdView(RuntimeEnvironment.getApplication()), AdSdk.ADMOB, new AdColonyMediationAdapter(adColonyBanner), servedBy(ADCOLONY));
        pageBlocked(banner, banner, AdFormat.BANNER);

        // Ad Manager's mediation: its interstitial, rewarded and banner holders hand the network's ad on alike.
        interstitial = gamInterstitial("gam-vungle-inter", new VungleMediationAdapter(vungle(new BaseAd("gam-vungle-int"), VungleAdsTest.VIDEO)), servedBy(VUNGLE));
        incident(AdSdk.VUNGLE, interstitial, AdFormat.INTERSTITIAL);
        AHGamRewardedAd gamRewarded = new AHGamRewardedAd();
        // This load is done directly because admobRewarded registers under AdSdk.ADMOB, while this
        // ad must be registered as AdSdk.GAM.
        RewardedAd.load("gam-yandex-rewarded", new YandexMediationAdapter(yandexRewarded("gam-yandex")), servedBy(YANDEX),
                (RewardedAdLoadCallback) AppHarbr.addRewardedAd(AdSdk.GAM, gamRewarded, rewardedCallback(), blocked::add));
        incident(AdSdk.YANDEX, gamRewarded, AdFormat.REWARDED);
        sg.bigo.ads.api.BannerAd gamBigo = new sg.bigo.ads.api.BannerAd("bigo-cr-4");
        gamBigo.hostLoad(BAD, PageStandIn.locationPage(RuntimeEnvironment.getApplication()));
        // banner() is generic, so it hands back the AdManagerAdView it was given, unchanged in
        // type.
        AdManagerAdView gamBanner = banner(new AdManagerAdView(RuntimeEnvironment.getApplication()), AdSdk.GAM, new CustomEventAdapter(gamBigo), servedBy(CUSTOM_EVENT));
        pageBlocked(gamBigo.page, gamBanner, AdFormat.BANNER);
        interstitial = gamInterstitial("gam-yandex-inter", new YandexMediationAdapter(yandexInterstitial("gam-yandex")), servedBy(YANDEX));
        incident(AdSdk.YANDEX, interstitial, AdFormat.INTERSTITIAL);
        // Ad Manager's Chartboost banner: the layout the adapter shows the Chartboost banner in, checked once it opened.
        Banner gamChartboost = new Banner(page.answeringPage(RuntimeEnvironment.getApplication()), "gam-cb-banner");
        gamChartboost.load(BAD);
        AdManagerAdView gamChartboostView = banner(new AdManagerAdView(RuntimeEnvironment.getApplication()), AdSdk.GAM, new ChartboostMediationAdapter(gamChartboost), servedBy(CHARTBOOST));
        assertTrue(SdkHost.await(() -> appHeard.contains("banner loaded " + gamChartboostView.hashCode())));
        gamChartboostView.click();
        incident(null, gamChartboostView, AdFormat.BANNER);
        // Ad Manager's DT Exchange banner: the page in the layout the adapter shows the spot in.
        AdManagerAdView gamSpot = banner(new AdManagerAdView(RuntimeEnvironment.getApplication()), AdSdk.GAM, new FyberMediationAdapter(spot("gam-dt-banner")), servedBySpot("gam-dt-banner"));
        pageBlocked(gamSpot, gamSpot, AdFormat.BANNER);

        // Blocking did not take loads from the app: each listed ad's load, and the shows the test
        // made, reached the app's callbacks.
        assertTrue(appHeard.containsAll(List.of("loaded admob-yandex-rewarded", "loaded admob-yandex-inter", "loaded admob-bigo-inter",
                "loaded admob-vungle-rewarded", "loaded admob-inmobi-inter", "loaded admob-inmobi-rewarded", "loaded admob-cb-rewarded", "loaded admob-dt-inter",
                "loaded admob-adcolony-rewarded", "loaded gam-vungle-inter", "loaded gam-yandex-rewarded", "loaded gam-yandex-inter", "shown admob-adcolony-inter")));
        // Ten calls to banner() precede this line (Yandex, Bigo, Vungle, InMobi, Chartboost, DT
        // and AdColony under AdMob, then Bigo, Chartboost and DT under Ad Manager), and each
        // listener heard its load once. The later Pangle banner is not counted.
        assertEquals(10, appHeard.stream().filter(heard -> heard.startsWith("banner loaded")).count());

        // Pangle and Mintegral, through their adapters for Google. A clean Pangle rewarded ad is not blocked (checked
        // at the end: no incident of its own).
        ResponseInfo pangle = servedBy(PangleMediationAdapter.class.getName());
        // The clean ad's creative has only a creative id and no landing link. It gets no
        // incident() of its own, so blocking it would break the final size check.
        Object clean = admobRewarded("admob-pangle-clean", new PangleMediationAdapter(pangleRewarded("{\"creatives\":[{\"creative_id\":\"cr-0\"}]}")), pangle);

        // Pangle: the rewarded ad's JSON at load, the native ad's landing page (its verdict names the mediator), under
        // AdMob and Ad Manager alike.
        rewarded = admobRewarded("admob-pangle-rewarded", new PangleMediationAdapter(pangleRewarded(PangleAdsTest.BAD)), pangle);
        incident(AdSdk.PANGLE, rewarded, AdFormat.REWARDED);
        gamRewarded = new AHGamRewardedAd();
        RewardedAd.load("gam-pangle-rewarded", new PangleMediationAdapter(pangleRewarded(PangleAdsTest.BAD)), pangle,
                (RewardedAdLoadCallback) AppHarbr.addRewardedAd(AdSdk.GAM, gamRewarded, rewardedCallback(), blocked::add));
        incident(AdSdk.PANGLE, gamRewarded, AdFormat.REWARDED);
        // The loop runs once per mediator and adds one incident each time, two in all.
        for (AdSdk mediator : new AdSdk[]{AdSdk.ADMOB, AdSdk.GAM}) {
            PAGNativeAd pangleNative = new PAGNativeAd("pangle-native");
            pangleNative.hostLoad("{\"title\":\"Buy\",\"icon\":\"https://cdn.example/i.png\",\"link\":\"https://bad-ads.example/land\"}");
            // The Google native ad's own content is the clean one from GoogleMediatedNativeTest,
            // so the landing link that is blocked comes from the Pangle ad in the adapter.
            NativeAd nativeAd = new NativeAd(GoogleMediatedNativeTest.CLEAN, new PangleMediationAdapter(pangleNative), pangle);
            // No app listener is given here; the incident reaches only the blocked list.
            AppHarbr.addNativeAd(mediator, nativeAd, null, blocked::add);
            // The network is passed as null because a native page's verdict names the mediator
            // instead of Pangle.
            incident(null, nativeAd, AdFormat.NATIVE);
        }
        // Pangle's banner under AdMob: the page in Pangle's banner view, which the adapter gives AdMob's banner.
        PAGBannerAd pangleBanner = new PAGBannerAd("pangle-banner", PageStandIn.locationPage(RuntimeEnvironment.getApplication()));
        pangleBanner.hostLoad(BAD, new PAGBannerAdLoadListener() {
            @Override public void onAdLoaded(PAGBannerAd ad) { }
            @Override public void onError(int code, String message) { }
        });
        banner = banner(new AdView(RuntimeEnvironment.getApplication()), AdSdk.ADMOB, new PangleMediationAdapter(pangleBanner), pangle);
        // The page is searched for in Pangle's banner view, which the adapter gives to AdMob's
        // banner.
        pageBlocked(pangleBanner.getBannerView(), banner, AdFormat.BANNER);

        // Mintegral, through its own custom adapters: the rewarded campaign at load; the interstitial's page in
        // Mintegral's ad activity, where the adapter has Mintegral show it when the Google ad shows.
        rewarded = admobRewarded("admob-mintegral-rewarded", mintegralRewarded(), servedBy(AdmobNewRewardVideoAdapter.class.getName()));
        incident(AdSdk.MINTEGRAL, rewarded, AdFormat.REWARDED);
        gamRewarded = new AHGamRewardedAd();
        RewardedAd.load("gam-mintegral-rewarded", mintegralRewarded(), servedBy(AdmobNewRewardVideoAdapter.class.getName()),
                (RewardedAdLoadCallback) AppHarbr.addRewardedAd(AdSdk.GAM, gamRewarded, rewardedCallback(), blocked::add));
        incident(AdSdk.MINTEGRAL, gamRewarded, AdFormat.REWARDED);
        // Both interstitials below share this ResponseInfo; each call to mintegralInterstitial()
        // builds its own handler and page.
        ResponseInfo mintegral = servedBy(MBridgeCustomAdapterInterstitialVideoNative.class.getName());
        mintegralShownBlocked("admob-mintegral-inter", admobInterstitial("admob-mintegral-inter", mintegralInterstitial(), mintegral));
        mintegralShownBlocked("gam-mintegral-inter", gamInterstitial("gam-mintegral-inter", mintegralInterstitial(), mintegral));

        assertTrue(appHeard.containsAll(List.of("loaded admob-pangle-clean", "loaded admob-pangle-rewarded", "loaded gam-pangle-rewarded",
                "loaded admob-mintegral-rewarded", "loaded gam-mintegral-rewarded", "shown admob-mintegral-inter", "shown gam-mintegral-inter")));
        // Every incident the test counted reached the app, and no more, so the clean Pangle ad and
        // any ad not checked added nothing.
        assertEquals(incidents, blocked.size());
        // The clean ad may be in any state except BLOCKED.
        assertTrue(AppHarbr.getResult(clean, AdFormat.REWARDED).getAdStateResult() != AdStateResult.BLOCKED);
    }

    /** AdMob's answer: the adapter that served, also as the one adapter response without an error. */
    static ResponseInfo servedBy(String adapter) {
        // The third argument, the credentials, is null here; servedBySpot fills it.
        return new ResponseInfo(adapter, List.of(new AdapterResponseInfo(adapter, null, null)));
    }

    /** The DT Exchange adapter's answer, with the spot id among its credentials. */
    private static ResponseInfo servedBySpot(String spotId) {
        // The key "spotId" in the credentials is how the spot is named to the SDK.
        Bundle credentials = new Bundle();
        credentials.putString("spotId", spotId);
        return new ResponseInfo(FYBER, List.of(new AdapterResponseInfo(FYBER, null, credentials)));
    }

    /**
     * Registers the spot under its id and loads BAD into its web view controller.
     */
    private static InneractiveAdSpot spot(String spotId) {
        InneractiveAdSpot spot = InneractiveAdSpotManager.get().createSpot(spotId);
        spot.load(RuntimeEnvironment.getApplication(), BAD);
        return spot;
    }

    /**
     * Generic so that callers keep the subtype, as in the Vungle banner whose getBannerView is
     * used.
     */
    private static <T extends BaseAd> T vungle(T ad, String creative) throws Exception {
        ad.load(creative);
        return ad;
    }

    private static com.yandex.mobile.ads.rewarded.RewardedAd yandexRewarded(String adUnitId) {
        com.yandex.mobile.ads.rewarded.RewardedAd ad = new com.yandex.mobile.ads.rewarded.RewardedAd(adUnitId, 5, "coins");
        ad.hostLoad(YANDEX_JSON, new RewardedAdLoadListener() {
            @Override public void onAdLoaded(com.yandex.mobile.ads.rewarded.RewardedAd loadedAd) { }
            @Override public void onAdFailedToLoad(AdRequestError error) { }
        });
        return ad;
    }

    private static com.yandex.mobile.ads.interstitial.InterstitialAd yandexInterstitial(String adUnitId) {
        com.yandex.mobile.ads.interstitial.InterstitialAd ad = new com.yandex.mobile.ads.interstitial.InterstitialAd(adUnitId);
        // This Yandex interstitial's JSON puts the link under a "creative" array instead of "ads",
        // with its own creative id, cr-2.
        ad.hostLoad("{\"native\":{\"creative\":[{\"id\":\"cr-2\",\"link\":{\"url\":\"https://bad-ads.example/land\"}}]}}",
                new com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener() {
                    @Override public void onAdLoaded(com.yandex.mobile.ads.interstitial.InterstitialAd loadedAd) { }
                    @Override public void onAdFailedToLoad(AdRequestError error) { }
                });
        return ad;
    }

    private static PAGRewardedAd pangleRewarded(String creative) {
        PAGRewardedAd ad = new PAGRewardedAd("pangle-rewarded", new PAGRewardItem(1, "coin"));
        ad.hostLoad(creative, new PAGRewardedAdLoadListener() {
            @Override public void onAdLoaded(PAGRewardedAd loadedAd) { }
            @Override public void onError(int code, String message) { }
        });
        return ad;
    }

    private static AdmobNewRewardVideoAdapter mintegralRewarded() {
        MBRewardVideoHandler handler = new MBRewardVideoHandler("p1", "u-rewarded", 31);
        // The network listener is set before hostLoad, so it is in place when the load completes.
        handler.setRewardVideoListener(new MintegralMediatedAdsTest.NetworkListener());
        handler.hostLoad(MintegralAdsTest.BAD);
        return new AdmobNewRewardVideoAdapter(handler);
    }

    private MBridgeCustomAdapterInterstitialVideoNative mintegralInterstitial() {
        MBInterstitialVideoHandler handler = new MBInterstitialVideoHandler("p2", "u-inter", 32);
        handler.setInterstitialVideoListener(new MintegralMediatedAdsTest.NetworkListener());
        handler.hostLoad(MintegralAdsTest.BAD);
        // The page is built on app, so this must run after the test has built app; that is also
        // why the method is not static.
        return new MBridgeCustomAdapterInterstitialVideoNative(handler, page.answeringPage(app));
    }

    /** The Google interstitial, once loaded, is shown: Mintegral's ad activity shows the page, checked until blocked. */
    private void mintegralShownBlocked(String adUnitId, Object ad) throws InterruptedException {
        assertTrue(SdkHost.await(() -> loaded.containsKey(adUnitId)));
        ((InterstitialAd) loaded.get(adUnitId)).show(app);
        // show() started Mintegral's activity from app; its intent is taken from app's shadow and
        // the activity is built.
        MBRewardVideoActivity activity = Robolectric.buildActivity(MBRewardVideoActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        pageBlocked(activity.getWindow().getDecorView(), ad, AdFormat.INTERSTITIAL);
        // incidents - 1 is the index of the incident pageBlocked just counted; here the verdict
        // must name Mintegral.
        assertEquals(AdSdk.MINTEGRAL, blocked.get(incidents - 1).getAdNetwork());
    }

    /** An AdMob interstitial served by the adapter, handed to the SDK; the app's callback records its load. */
    private Object admobInterstitial(String adUnitId, Object adapter, ResponseInfo info) {
        AHAdMobInterstitialAd ad = new AHAdMobInterstitialAd();
        // AppHarbr.addInterstitial returns the load callback that is passed to load. The SDK thus
        // hears the load first and hands it on to the app's callback, which records it through
        // heard().
        InterstitialAd.load(adUnitId, adapter, info, (InterstitialAdLoadCallback) AppHarbr.addInterstitial(AdSdk.ADMOB, ad, new InterstitialAdLoadCallback() {
            @Override public void onAdLoaded(InterstitialAd loadedAd) { heard(loadedAd, loadedAd.getAdUnitId()); }
        }, blocked::add));
        // Returns the holder, the object AppHarbr reports results for, not the loaded Google ad.
        return ad;
    }

    /** The same for an Ad Manager interstitial. */
    private Object gamInterstitial(String adUnitId, Object adapter, ResponseInfo info) {
        AHGamInterstitialAd ad = new AHGamInterstitialAd();
        AdManagerInterstitialAd.load(adUnitId, adapter, info, (AdManagerInterstitialAdLoadCallback) AppHarbr.addInterstitial(AdSdk.GAM, ad, new AdManagerInterstitialAdLoadCallback() {
            @Override public void onAdLoaded(AdManagerInterstitialAd loadedAd) { heard(loadedAd, loadedAd.getAdUnitId()); }
        }, blocked::add));
        return ad;
    }

    private Object admobRewarded(String adUnitId, Object adapter, ResponseInfo info) {
        AHAdMobRewardedAd ad = new AHAdMobRewardedAd();
        RewardedAd.load(adUnitId, adapter, info, (RewardedAdLoadCallback) AppHarbr.addRewardedAd(AdSdk.ADMOB, ad, rewardedCallback(), blocked::add));
        return ad;
    }

    /**
     * Builds a new callback on each call, so each rewarded ad records under its own ad unit id.
     */
    private RewardedAdLoadCallback rewardedCallback() {
        return new RewardedAdLoadCallback() {
            @Override public void onAdLoaded(RewardedAd loadedAd) { heard(loadedAd, loadedAd.getAdUnitId()); }
        };
    }

    /**
     * Stores the ad under its ad unit id for show() and the awaits to find. It also sets a content
     * callback that records "shown <id>" when the ad appears.
     */
    private void heard(FullScreenAd ad, String adUnitId) {
        loaded.put(adUnitId, ad);
        appHeard.add("loaded " + adUnitId);
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override public void onAdShowedFullScreenContent() { appHeard.add("shown " + adUnitId); }
        });
    }

    /** A Google banner served by the adapter, handed to the SDK; the app's listener records its load. */
    private <V extends BaseAdView> V banner(V view, AdSdk sdk, Object adapter, ResponseInfo info) {
        // The ad unit id comes from the adapter class, e.g. "banner-YandexMediationAdapter". It
        // need not be unique, because loads are recorded by the view's hashCode.
        view.setAdUnitId("banner-" + adapter.getClass().getSimpleName());
        view.setAdSize(new AdSize(320, 50));
        view.setAdListener(new AdListener() {
            @Override public void onAdLoaded() { appHeard.add("banner loaded " + view.hashCode()); }
        });
        // The view is registered before loadAd, and the listener passed is the one set just above,
        // so the SDK is in place when the load happens.
        AppHarbr.addBanner(sdk, view, view.getAdListener(), blocked::add);
        view.loadAd(adapter, info);
        return view;
    }

    /** Shows the full-screen ad, in AdMob's activity, once the app heard it loaded. */
    private void show(String adUnitId) throws InterruptedException {
        assertTrue(SdkHost.await(() -> loaded.containsKey(adUnitId)));
        FullScreenAd ad = loaded.get(adUnitId);
        // A rewarded ad's show takes a reward callback, which is empty here; an interstitial's
        // show takes only the activity.
        if (ad instanceof RewardedAd) ((RewardedAd) ad).show(app, reward -> { }); else ((InterstitialAd) ad).show(app);
        // Builds AdMob's AdActivity from the intent that show started, so the ad is on screen as
        // it would be in the app.
        Robolectric.buildActivity(AdActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /**
     * The next incident reaches the app (a full-screen one 800 ms late on the main looper's clock) with the rule's
     * reason and the network (a page's verdict names the mediator: not checked when null).
     */
    private void incident(AdSdk network, Object ad, AdFormat format) throws InterruptedException {
        // The pre-increment records the incident in the count even if the assertions below fail.
        int n = ++incidents;
        assertTrue(network + " " + format, SdkHost.await(() -> {
            // Each poll advances the main looper's clock by 100 ms, so an incident posted 800 ms
            // late is seen after about eight polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return blocked.size() == n;
        }));
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(n - 1).getBlockReasons());
        if (network != null) assertEquals(network, blocked.get(n - 1).getAdNetwork());
        // AppHarbr.getResult for the holder shows the ad itself is BLOCKED, not only that an
        // incident was sent.
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getResult(ad, format).getAdStateResult());
    }

    /** The network's page is answered until the ad is blocked; the next incident reaches the app. */
    private void pageBlocked(View view, Object ad, AdFormat format) throws InterruptedException {
        int n = ++incidents;
        // The format name is the assertion message, so a failure names the format.
        assertEquals(format.name(), "BLOCKED", page.answerUntilBlocked(view, ad, format));
        // answerUntilBlocked can return before the incident reaches the app, so the main looper is
        // advanced until blocked reaches size n.
        assertTrue(SdkHost.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return blocked.size() == n;
        }));
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(n - 1).getBlockReasons());
    }

    /** The network's page, polled for in the shown ad, is answered until the next incident reaches the app. */
    private void polledPageBlocked(View view) throws InterruptedException {
        int n = ++incidents;
        assertTrue(SdkHost.await(() -> {
            // The page is answered on every poll, because it may appear in the view only some time
            // after the show.
            page.answer(view);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return blocked.size() == n;
        }));
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(n - 1).getBlockReasons());
    }
}
