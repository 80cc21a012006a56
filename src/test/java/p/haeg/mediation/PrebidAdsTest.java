package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.BannerView;
import org.prebid.mobile.api.rendering.InterstitialAdUnit;
import org.prebid.mobile.api.rendering.RewardedAdUnit;
import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener;
import org.prebid.mobile.api.rendering.listeners.RewardedAdUnitListener;
import org.prebid.mobile.api.rendering.listeners.BannerViewListener;
import org.prebid.mobile.rendering.bidding.interfaces.BannerEventHandler;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Prebid ads from the facade: the SDK picks the handler for the winning bid's markup (MRAID: web view
 * session; VAST: VAST session) from the backend's adapter config, and the app hears each load.
 */
@RunWith(RobolectricTestRunner.class)
public class PrebidAdsTest {

    static final String MRAID = "<html><body><script src=\"https://bad-ads.example/ad.js\"></script></body></html>";
    static final String VAST = "<?xml version=\"1.0\"?><VAST version=\"3.0\"><Ad><InLine><Creatives><Creative><Linear>"
            + "<MediaFiles><MediaFile>https://bad-ads.example/v.mp4</MediaFile></MediaFiles></Linear></Creative>"
            + "</Creatives></InLine></Ad></VAST>";

    /** The app's GAM event handler, as Prebid's keeps it: the GAM unit id, and no embedded GAM banner. */
    static class GamHandler implements BannerEventHandler {
        String gamAdUnitId = "/123/banner";
        Object embeddedBanner;
    }

    private final SdkHost host = new SdkHost();
    private final List<String> app = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void eachMarkupGetsItsSessionAndTheAppHearsTheLoad() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        assertEquals(PrebidBannerAdapter3.class, handlerFor(load("mraid", MRAID)).getClass());
        assertEquals(PrebidBannerAdapter5.class, handlerFor(load("vast", VAST)).getClass());
        assertEquals(PrebidInterstitialAdapter2.class, handlerFor(interstitial("mraid interstitial", MRAID)).getClass());
        assertEquals(PrebidRewardedVastAdapter2.class, handlerFor(rewarded(VAST)).getClass());
        assertEquals(List.of("mraid loaded", "vast loaded", "mraid interstitial loaded", "rewarded loaded"), app);
    }

    private Object load(String name, String creative) {
        BannerView banner = new BannerView(name, 320, 50, new GamHandler());
        banner.setBannerListener(new BannerViewListener() {
            public void onAdLoaded(BannerView v) { app.add(name + " loaded"); }
            public void onAdDisplayed(BannerView v) { }
            public void onAdFailed(BannerView v, AdException e) { app.add(name + " failed"); }
            public void onAdClicked(BannerView v) { }
            public void onAdClosed(BannerView v) { }
        });
        Object internalListener = AppHarbr.addBanner(AdSdk.PREBID, banner, null, null);
        banner.hostLoad(creative);
        return internalListener;
    }

    private Object interstitial(String name, String creative) {
        InterstitialAdUnit unit = new InterstitialAdUnit(RuntimeEnvironment.getApplication(), name, null);
        Object internalListener = AppHarbr.addInterstitial(AdSdk.PREBID, unit, new InterstitialAdUnitListener() {
            public void onAdLoaded(InterstitialAdUnit u) { app.add(name + " loaded"); }
            public void onAdDisplayed(InterstitialAdUnit u) { }
            public void onAdFailed(InterstitialAdUnit u, AdException e) { app.add(name + " failed"); }
            public void onAdClicked(InterstitialAdUnit u) { }
            public void onAdClosed(InterstitialAdUnit u) { }
        }, null);
        unit.setInterstitialAdUnitListener((InterstitialAdUnitListener) internalListener);
        unit.hostLoad(creative);
        return internalListener;
    }

    private Object rewarded(String creative) {
        RewardedAdUnit unit = new RewardedAdUnit("rewarded", null);
        Object internalListener = AppHarbr.addRewardedAd(AdSdk.PREBID, unit, new RewardedAdUnitListener() {
            public void onAdLoaded(RewardedAdUnit u) { app.add("rewarded loaded"); }
            public void onAdDisplayed(RewardedAdUnit u) { }
            public void onAdFailed(RewardedAdUnit u, AdException e) { app.add("rewarded failed"); }
            public void onAdClicked(RewardedAdUnit u) { }
            public void onAdClosed(RewardedAdUnit u) { }
            public void onUserEarnedReward(RewardedAdUnit u) { }
        }, null);
        unit.setRewardedAdUnitListener((RewardedAdUnitListener) internalListener);
        unit.hostLoad(creative);
        return internalListener;
    }

    /** The network handler of the holder behind the listener the SDK put on the banner. */
    private static Object handlerFor(Object internalListener) throws Exception {
        java.lang.reflect.Field holder = internalListener.getClass().getDeclaredField("this$0");
        holder.setAccessible(true);
        return ((BaseAdHolder<?>) holder.get(internalListener)).adNetworkHandler;
    }
}
