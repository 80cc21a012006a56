/*
 * Starts the SDK and then checks two MAX paths. A native ad whose assets JSON includes a link is
 * handed to addNativeAd with no app listener and must give one incident and a blocked native
 * result. An interstitial gets the listener that addInterstitial returns and is loaded with a
 * linked page, shown and closed. The app's listener must still hear loaded, displayed and hidden.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNativeAd;
import com.applovin.mediation.ads.MaxInterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** AppLovin MAX ads handed to the facade; AppLovin serves them (the fallback network name). */
@RunWith(RobolectricTestRunner.class)
public class MaxAdsTest {

    private final SdkHost host = new SdkHost();
    /**
     * One word per event from the app's listener.
     */
    private final List<String> app = new CopyOnWriteArrayList<>();
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void aBadNativeAdIsBlockedAndTheInterstitialListenerStillWorks() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        // Native: the loaded ad's assets are checked as JSON when the app hands it over.
        MaxAd ad = new MaxAd("max-native", null);
        ad.nativeAd = new MaxNativeAd("{\"title\":\"Buy\",\"icon\":\"https://bad-ads.example/icon.png\"}");
        AppHarbr.addNativeAd(AdSdk.MAX, ad, null, blocked::add);
        // The native incident is awaited without idling the main looper, unlike the delayed
        // full-screen incidents.
        assertTrue(SdkHost.await(() -> blocked.size() == 1));
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(0).getBlockReasons());
        // The result is looked up with the same MaxAd object and the native format.
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getResult(ad, AdFormat.NATIVE).getAdStateResult());

        // Interstitial: the SDK's listener goes to MAX and passes each event on to the app's.
        MaxInterstitialAd interstitial = new MaxInterstitialAd("max-inter");
        // The cast is needed because addInterstitial returns Object, while MAX takes a
        // MaxAdListener.
        interstitial.setListener((MaxAdListener) AppHarbr.addInterstitial(AdSdk.MAX, interstitial, appListener(), blocked::add));
        // The response holds one ad, with id 1 and an HTML page that links out.
        interstitial.load("{\"ads\":[{\"ad_id\":\"1\",\"html\":\"<html><a href='https://bad-ads.example/x'>Buy</a></html>\"}]}");
        assertTrue(SdkHost.await(() -> app.contains("loaded")));
        // Showing and then closing drives displayed and hidden through the SDK's listener to the
        // app's.
        interstitial.show();
        interstitial.close();
        // hidden is awaited and displayed is checked at once, since displayed comes first.
        assertTrue(SdkHost.await(() -> app.contains("hidden")));
        assertTrue(app.contains("displayed"));
    }

    private MaxAdListener appListener() {
        return new MaxAdListener() {
            public void onAdLoaded(MaxAd ad) { app.add("loaded"); }
            public void onAdDisplayed(MaxAd ad) { app.add("displayed"); }
            public void onAdHidden(MaxAd ad) { app.add("hidden"); }
            public void onAdClicked(MaxAd ad) { app.add("clicked"); }
            public void onAdLoadFailed(String adUnitId, MaxError error) { app.add("failed"); }
            public void onAdDisplayFailed(MaxAd ad, MaxError error) { app.add("display failed"); }
        };
    }
}
