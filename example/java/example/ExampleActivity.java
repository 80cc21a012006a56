package example;

import android.app.Activity;
import android.os.Bundle;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host app: it starts the SDK with its key, hands it an AdMob banner and an AdMob interstitial, and
 * prints what the SDK decided. The creatives stand for what AdMob's servers would send.
 */
public class ExampleActivity extends Activity {

    static final String BAD_CREATIVE = "<html><body><a href=\"https://bad-ads.example/landing\">Buy</a></body></html>";

    /** What the app saw, in order. */
    public final List<String> events = new CopyOnWriteArrayList<>();
    public volatile boolean initialized;
    public AdView banner;
    public InterstitialAd interstitial;
    /** The app's holder of the interstitial, which the SDK watches. */
    public final AHAdMobInterstitialAd interstitialHolder = new AHAdMobInterstitialAd();

    private final AHListener verdicts = incident -> events.add("blocked " + incident.getAdFormat() + ": " + Arrays.toString(incident.getBlockReasons()));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHarbr.initialize(this, new AHSdkConfiguration("example-key"), () -> {
            initialized = true;
            events.add("SDK initialized");
        });
    }

    /** Loads a banner through the SDK; it shows the creative the ad network sends. */
    public void loadBanner(String creative) {
        banner = new AdView(this);
        banner.setAdUnitId("banner-unit");
        banner.setAdSize(new AdSize(320, 50));
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                events.add("banner loaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                events.add("banner failed: " + error.getMessage());
            }
        });
        setContentView(banner);
        AppHarbr.addBanner(AdSdk.ADMOB, banner, banner.getAdListener(), verdicts);
        banner.loadAd(creative, responseInfo());
    }

    /** Loads an interstitial through the SDK: the SDK's load callback goes to AdMob in place of the app's. */
    public void loadInterstitial(String creative) {
        InterstitialAdLoadCallback appCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitial = ad;
                events.add("interstitial loaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                events.add("interstitial failed: " + error.getMessage());
            }
        };
        Object sdkCallback = AppHarbr.addInterstitial(AdSdk.ADMOB, interstitialHolder, appCallback, verdicts);
        InterstitialAd.load("interstitial-unit", creative, responseInfo(),
                sdkCallback instanceof InterstitialAdLoadCallback ? (InterstitialAdLoadCallback) sdkCallback : appCallback);
    }

    private static ResponseInfo responseInfo() {
        return new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", Collections.emptyList());
    }
}
