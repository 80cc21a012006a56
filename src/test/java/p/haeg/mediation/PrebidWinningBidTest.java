package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.util.ArrayMap;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.applovin.adview.AppLovinAdView;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxNativeAd;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prebid.mobile.rendering.networking.BaseNetworkTask;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-app bidding branches that no other test reaches: an in-app bidding ad of a mediation whose winning bid
 * is Prebid's, from the facade; the SDK finds the bid (by its id, or by Prebid's cache entry), checks the ad
 * and reports it as Prebid's, with the bid's creative id where the bid server's answer names one.
 */
@RunWith(RobolectricTestRunner.class)
public class PrebidWinningBidTest {

    static final String MARKUP = "<html><body><a href=\"https://bad-ads.example/landing\">Buy</a></body></html>";

    /** The bid the app's Prebid ad unit won, as Prebid's mediation adapter leaves it: the bid's id, and the bid server's answer. */
    static class PrebidBid {
        final Bundle extras = new Bundle();
        final Map<String, String> localExtras = new HashMap<>();
        final BaseNetworkTask task = new BaseNetworkTask();

        PrebidBid(String key, String impId, String crid, String adm) {
            extras.putString(key, impId);
            localExtras.put(key, impId);
            task.hostLoad("{\"seatbid\":[{\"bid\":[{\"impid\":\"" + impId + "\",\"crid\":\"" + crid + "\",\"adm\":\"" + adm.replace("\"", "\\\"") + "\"}]}]}");
        }
    }

    /** The app's Prebid bid as Ad Manager's line item names it: its targeting (the cache id) and its markup (under the bidder's empty uuid). */
    static class CachedBid {
        final ArrayMap<String, Object> targeting = new ArrayMap<>();
        final Bundle bids = new Bundle();

        CachedBid(String cacheId, String adm) {
            targeting.put("hb_cache_id", cacheId);
            bids.putString("", adm);
        }
    }

    /** The app's bids: Prebid's for every ad unit. */
    static class Bids implements InAppBidding {
        final Object prebid;

        Bids(Object prebid) {
            this.prebid = prebid;
        }

        public Object getPrebidObject(AdFormat adFormat, String mediationAdUnitId) { return prebid; }
        public Object getAmazonObject(AdFormat adFormat, String mediationAdUnitId) { return null; }
        public Object getNimbusObject(AdFormat adFormat, String mediationAdUnitId) { return null; }
    }

    private final SdkHost host = new SdkHost();
    private final PageStandIn pages = new PageStandIn();
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();
    private final List<String> app = new CopyOnWriteArrayList<>();
    private final List<String> maxHeard = new CopyOnWriteArrayList<>();
    private final MaxRewardedAdListener maxApp = new MaxRewardedAdListener() {
        public void onUserRewarded(MaxAd ad, MaxReward reward) { }
        public void onAdLoaded(MaxAd ad) { maxHeard.add(ad.getAdUnitId() + " loaded"); }
        public void onAdDisplayed(MaxAd ad) { }
        public void onAdHidden(MaxAd ad) { }
        public void onAdClicked(MaxAd ad) { }
        public void onAdLoadFailed(String adUnitId, MaxError error) { }
        public void onAdDisplayFailed(MaxAd ad, MaxError error) { }
    };

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void eachBranchBlocksABadAd() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        // AdRequestFactory.createBannerAd, AdMob: the banner of Prebid's AdMob adapter.
        AdView admob = new AdView(RuntimeEnvironment.getApplication());
        admob.setAdUnitId("/123/admob-banner");
        admob.setAdSize(new AdSize(320, 50));
        admob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                app.add("admob banner loaded");
            }
        });
        AppHarbr.addBanner(AdSdk.ADMOB, admob, admob.getAdListener(), blocked::add,
                new Bids(new PrebidBid("PrebidBannerAdapterExtraId", "imp-1", "prebid-cr-1", MARKUP)));
        admob.loadAd(MARKUP, new ResponseInfo("org.prebid.mobile.admob.PrebidBannerAdapter", Collections.emptyList()));
        assertEquals("BLOCKED", pages.answerUntilBlocked(admob, admob, AdFormat.BANNER));
        assertTrue(SdkHost.await(() -> blocked.size() == 1 && !host.backend.received("/api/report").isEmpty()));
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(0).getBlockReasons());
        assertEquals("prebid-cr-1 PREBID https://bad-ads.example/landing", lastReport());
        assertTrue(app.contains("admob banner loaded"));

        // AdRequestFactory.createBannerAd, MAX: the banner of Prebid's MAX adapter, named by MAX's waterfall.
        MaxAdView max = new MaxAdView("max-banner", RuntimeEnvironment.getApplication());
        max.setListener((MaxAdViewAdListener) AppHarbr.addBanner(AdSdk.MAX, max, new MaxAdViewAdListener() {
            public void onAdLoaded(MaxAd ad) { app.add("max banner loaded"); }
            public void onAdDisplayed(MaxAd ad) { }
            public void onAdHidden(MaxAd ad) { }
            public void onAdClicked(MaxAd ad) { }
            public void onAdLoadFailed(String adUnitId, MaxError error) { }
            public void onAdDisplayFailed(MaxAd ad, MaxError error) { }
            public void onAdExpanded(MaxAd ad) { }
            public void onAdCollapsed(MaxAd ad) { }
        }, blocked::add, new Bids(new PrebidBid("PrebidMaxMediationAdapterExtraResponseId", "imp-2", "prebid-cr-2", MARKUP))));
        Bundle credentials = new Bundle();
        credentials.putString("adapter_class", "com.applovin.mediation.adapters.PrebidMaxMediationAdapter");
        MaxAd served = new MaxAd("max-banner", MARKUP);
        served.networkName = "Prebid";
        served.waterfall = new MaxAdWaterfallInfo(List.of(new MaxNetworkResponseInfo(
                new MaxMediatedNetworkInfo("Prebid", ""), MaxNetworkResponseInfo.AdLoadState.AD_LOADED, credentials)));
        served.adView = new AppLovinAdView(RuntimeEnvironment.getApplication(), MARKUP);
        max.loadMediated(served, served.adView);
        assertEquals("BLOCKED", pages.answerUntilBlocked(max, max, AdFormat.BANNER));
        assertTrue(SdkHost.await(() -> blocked.size() == 2 && host.backend.received("/api/report").size() == 2));
        assertEquals("prebid-cr-2 PREBID https://bad-ads.example/landing", lastReport());
        assertTrue(app.contains("max banner loaded"));

        // AdRequestFactory.createBannerAd, Ad Manager: a line item that Prebid's cached bid won.
        AdManagerAdView gam = new InAppBiddingBannerTest.BidWon("hb_cache_id=cache-3&hb_cache_host=prebid.example");
        gam.setAdUnitId("/123/gam-banner");
        gam.setAdSize(new AdSize(320, 50));
        gam.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                app.add("gam banner loaded");
            }
        });
        AppHarbr.addBanner(AdSdk.GAM, gam, gam.getAdListener(), blocked::add, new Bids(new CachedBid("cache-3", MARKUP)));
        gam.loadAd(MARKUP, new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", Collections.emptyList()));
        assertEquals("BLOCKED", pages.answerUntilBlocked(gam, gam, AdFormat.BANNER));
        assertTrue(SdkHost.await(() -> blocked.size() == 3 && host.backend.received("/api/report").size() == 3));
        // The cached bid holds no creative id: the report names Prebid and the content's own id.
        assertTrue(lastReport().matches("AH\\w+ PREBID https://bad-ads.example/landing"));
        assertTrue(app.contains("gam banner loaded"));

        // AdRequestFactory.createInterstitial and createRewarded, MAX: Prebid's MAX adapter won (MRAID; VAST).
        MaxInterstitialAd interstitial = new MaxInterstitialAd("max-inter");
        MaxAd page = servedByPrebid("max-inter", MARKUP);
        ((MaxAdListener) AppHarbr.addInterstitial(AdSdk.MAX, interstitial, maxApp, blocked::add,
                new Bids(new PrebidBid("PrebidMaxMediationAdapterExtraResponseId", "imp-4", "prebid-cr-4", MARKUP)))).onAdLoaded(page);
        assertEquals("BLOCKED", pages.answerUntilBlocked(page.adView, interstitial, AdFormat.INTERSTITIAL));
        assertTrue(SdkHost.await(() -> blocked.size() == 4));
        assertEquals("prebid-cr-4", blocked.get(3).getCreativeId());

        MaxRewardedAd rewarded = new MaxRewardedAd("max-rewarded");
        MaxAd video = servedByPrebid("max-rewarded", PrebidAdsTest.VAST);
        ((MaxRewardedAdListener) AppHarbr.addRewardedAd(AdSdk.MAX, rewarded, maxApp, blocked::add,
                new Bids(new PrebidBid("PrebidMaxMediationAdapterExtraResponseId", "imp-5", "prebid-cr-5", PrebidAdsTest.VAST)))).onAdLoaded(video);
        assertTrue(SdkHost.await(() -> AppHarbr.getResult(rewarded, AdFormat.REWARDED).getAdStateResult() == AdStateResult.BLOCKED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(SdkHost.await(() -> blocked.size() == 5));
        assertEquals("prebid-cr-5", blocked.get(4).getCreativeId());
        assertEquals(List.of("max-inter loaded", "max-rewarded loaded"), maxHeard);

        // AdRequestFactory.createNativeAd, MAX: a native ad whose bid Prebid cached; its creative comes from the app's cache.
        InAppBiddingTest.PrebidCache cache = new InAppBiddingTest.PrebidCache();
        cache.saved.put("cache-7", "{\"title\":\"Buy\",\"img\":\"https://bad-ads.example/i.png\"}");
        MaxAd nativeAd = servedByPrebid("max-native", null);
        nativeAd.nativeAd = new MaxNativeAd("{\"title\":\"Buy\"}");
        AppHarbr.addNativeAd(AdSdk.MAX, nativeAd, null, blocked::add, new Bids(cache));
        assertTrue(SdkHost.await(() -> blocked.size() == 6));
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(5).getBlockReasons());
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getResult(nativeAd, AdFormat.NATIVE).getAdStateResult());

        // AdRequestFactory.createNativeAd, Ad Manager: a native ad whose link names Prebid's cache entry of the app's bid.
        NativeAd gamNative = new CacheLinked("https://prebid.example/cache?hb_cache_id=cache-8");
        AppHarbr.addNativeAd(AdSdk.GAM, gamNative, null, blocked::add,
                new Bids(new CachedBid("cache-8", "{\"title\":\"Buy\",\"img\":\"https://bad-ads.example/i.png\"}")));
        assertTrue(SdkHost.await(() -> blocked.size() == 7));
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getResult(gamNative, AdFormat.NATIVE).getAdStateResult());
    }

    /** Ad Manager's native ad of a Prebid line item: its link to Prebid's cache. */
    static class CacheLinked extends NativeAd {
        final Bundle extras = new Bundle();

        CacheLinked(String cacheUrl) throws Exception {
            super("{\"headline\":\"Buy\"}", new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", Collections.emptyList()));
            extras.putString("url", cacheUrl);
        }
    }

    /** An ad MAX's Prebid adapter served, named by MAX's waterfall: its page rendered, or (no creative) the bid's cache id in its extras. */
    private static MaxAd servedByPrebid(String adUnitId, String creative) {
        Bundle credentials = new Bundle();
        credentials.putString("adapter_class", "com.applovin.mediation.adapters.PrebidMaxMediationAdapter");
        MaxAd served = creative != null ? new MaxAd(adUnitId, creative) : new CachedByPrebid(adUnitId, "cache-7");
        served.networkName = "Prebid";
        served.waterfall = new MaxAdWaterfallInfo(List.of(new MaxNetworkResponseInfo(
                new MaxMediatedNetworkInfo("Prebid", ""), MaxNetworkResponseInfo.AdLoadState.AD_LOADED, credentials)));
        if (creative != null) served.adView = new AppLovinAdView(RuntimeEnvironment.getApplication(), creative);
        return served;
    }

    /** MAX's native ad as Prebid's MAX adapter leaves it: the bid's cache id in its extras. */
    static class CachedByPrebid extends MaxAd {
        final Bundle extras = new Bundle();

        CachedByPrebid(String adUnitId, String cacheId) {
            super(adUnitId, null);
            extras.putString("hb_cache_id", cacheId);
        }
    }

    /** The creative id, the advertiser and the matched link of the last report the backend received. */
    private String lastReport() {
        List<backend.BackendStandIn.Received> reports = host.backend.received("/api/report");
        String body = URLDecoder.decode(reports.get(reports.size() - 1).body, StandardCharsets.UTF_8);
        return body.replaceAll("(?s).*&cid=([^&]*).*", "$1") + " " + body.replaceAll("(?s).*\"adv\":\"([^\"]*)\".*", "$1")
                + " " + body.replaceAll("(?s).*&r=([^&]*).*", "$1");
    }
}
