package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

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
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendStandIn;
import p.haeg.mediation.PrebidWinningBidTest.Bids;
import p.haeg.mediation.PrebidWinningBidTest.CachedBid;
import p.haeg.mediation.PrebidWinningBidTest.PrebidBid;

/**
 * AdMob and Ad Manager full-screen ads of a mediation that ran in-app bidding, whose winning bid is Prebid's,
 * from the facade: AdMob's served by Prebid's AdMob adapters (named in the backend's prebid config), Ad
 * Manager's by a line item whose targeting names Prebid's cache entry. Each is blocked by its bid's creative
 * (an interstitial's page the adapter rendered; a rewarded ad's VAST at load, with no page found yet); the app
 * hears it loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class PrebidGoogleFullscreenTest {

    static final String BAD = AdMobFullscreenTest.BAD;
    static final String VAST = PrebidAdsTest.VAST;

    private SdkHost host;
    private final PageStandIn page = new PageStandIn();
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();
    private final List<String> app = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void prebidsWinningCreativeIsBlockedInEachGoogleFullScreenAd() throws Exception {
        host = new SdkHost(new BackendStandIn(backendData())).start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        // createInterstitial, AdMob: Prebid's AdMob adapter served and holds its bid's page.
        AHAdMobInterstitialAd admob = new AHAdMobInterstitialAd();
        Rendered admobPage = new Rendered(null, BAD);
        InterstitialAd.load("admob-inter", admobPage, served("org.prebid.mobile.admob.PrebidInterstitialAdapter"),
                (InterstitialAdLoadCallback) AppHarbr.addInterstitial(AdSdk.ADMOB, admob, new InterstitialAdLoadCallback() {
                    @Override public void onAdLoaded(InterstitialAd ad) { app.add("admob inter"); }
                }, blocked::add, new Bids(new PrebidBid("PrebidInterstitialAdapterExtraId", "imp-1", "prebid-cr-1", BAD))));
        assertEquals("BLOCKED", page.answerUntilBlocked(admobPage.page, admob, AdFormat.INTERSTITIAL));

        // createInterstitial, Ad Manager: the line item's targeting names Prebid's cache entry of the app's bid.
        AHGamInterstitialAd gam = new AHGamInterstitialAd();
        Rendered gamPage = new Rendered("cache-2", BAD);
        AdManagerInterstitialAd.load("gam-inter", gamPage, served("com.google.ads.mediation.admob.AdMobAdapter"),
                (AdManagerInterstitialAdLoadCallback) AppHarbr.addInterstitial(AdSdk.GAM, gam, new AdManagerInterstitialAdLoadCallback() {
                    @Override public void onAdLoaded(AdManagerInterstitialAd ad) { app.add("gam inter"); }
                }, blocked::add, new Bids(new CachedBid("cache-2", BAD))));
        assertEquals("BLOCKED", page.answerUntilBlocked(gamPage.page, gam, AdFormat.INTERSTITIAL));

        // createRewarded, AdMob and Ad Manager: the bid's VAST is checked at load, before any page is rendered.
        AHAdMobRewardedAd admobRewarded = new AHAdMobRewardedAd();
        RewardedAd.load("admob-rewarded", VAST, served("org.prebid.mobile.admob.PrebidRewardedAdapter"),
                (RewardedAdLoadCallback) AppHarbr.addRewardedAd(AdSdk.ADMOB, admobRewarded, new RewardedAdLoadCallback() {
                    @Override public void onAdLoaded(RewardedAd ad) { app.add("admob rewarded"); }
                }, blocked::add, new Bids(new PrebidBid("PrebidRewardedAdapterExtraId", "imp-3", "prebid-cr-3", VAST))));
        assertTrue(SdkHost.await(() -> AppHarbr.getResult(admobRewarded, AdFormat.REWARDED).getAdStateResult() == AdStateResult.BLOCKED));

        AHGamRewardedAd gamRewarded = new AHGamRewardedAd();
        RewardedAd.load("gam-rewarded", new Rendered("cache-4", null), served("com.google.ads.mediation.admob.AdMobAdapter"),
                (RewardedAdLoadCallback) AppHarbr.addRewardedAd(AdSdk.GAM, gamRewarded, new RewardedAdLoadCallback() {
                    @Override public void onAdLoaded(RewardedAd ad) { app.add("gam rewarded"); }
                }, blocked::add, new Bids(new CachedBid("cache-4", VAST))));
        assertTrue(SdkHost.await(() -> AppHarbr.getResult(gamRewarded, AdFormat.REWARDED).getAdStateResult() == AdStateResult.BLOCKED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(SdkHost.await(() -> blocked.size() == 4));

        for (AdIncidentInfo incident : blocked) assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, incident.getBlockReasons());
        assertEquals(List.of("admob inter", "gam inter", "admob rewarded", "gam rewarded"), app);
    }

    /** What the adapter that served holds: an Ad Manager line item's targeting naming Prebid's cache entry, and the page it rendered. */
    static class Rendered {
        final String adResponse;
        final WebView page;

        Rendered(String cacheId, String creative) {
            adResponse = cacheId == null ? null : "{\"targeting\":\"hb_cache_id=" + cacheId + "&hb_cache_host=prebid.example\"}";
            page = creative == null ? null : new WebView(RuntimeEnvironment.getApplication());
            if (page != null) page.loadDataWithBaseURL(null, creative, "text/html", "utf-8", null);
        }
    }

    /** Google's answer naming the adapter that served. */
    private static ResponseInfo served(String adapter) {
        return new ResponseInfo(adapter, List.of(new AdapterResponseInfo(adapter, null, null)));
    }

    /**
     * The backend's data, with the prebid config of AdMob's and Ad Manager's interstitial and rewarded ads: the
     * Prebid adapters' names, and where Ad Manager's ad keeps its line item's targeting.
     */
    private static Path backendData() throws Exception {
        Path data = Files.createTempDirectory("prebid-google");
        try (var files = Files.list(Paths.get("stubs", "backend", "data"))) {
            for (Path f : (Iterable<Path>) files::iterator) Files.copy(f, data.resolve(f.getFileName()));
        }
        JSONObject config = new JSONObject(Files.readString(data.resolve("sdk_config.json")));
        JSONObject sdks = config.getJSONObject("adSdks");
        String prebid = "{\"wv\":{\"md\":3,\"vast_md\":3},\"p_uuid\":{\"md\":2},\"p_data\":{\"md\":2}";
        sdks.getJSONObject("admob").put("interstitial", new JSONObject("{\"prebid\":" + prebid + ",\"adapters\":[\"PrebidInterstitialAdapter\"]}}"));
        sdks.getJSONObject("admob").put("rewarded", new JSONObject("{\"prebid\":" + prebid + ",\"adapters\":[\"PrebidRewardedAdapter\"]}}"));
        String gam = "{\"tag\":{\"keys\":[\"targeting\"],\"value\":\"targeting\",\"md\":6},\"prebid\":" + prebid + "}}";
        sdks.getJSONObject("gam").put("interstitial", new JSONObject(gam));
        sdks.getJSONObject("gam").put("rewarded", new JSONObject(gam));
        Files.writeString(data.resolve("sdk_config.json"), config.toString());
        return data;
    }
}
