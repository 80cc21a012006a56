/*
 * Runs one Robolectric test across eight mediation platforms and three formats, asking the
 * direct-mediation entry point for a verifier per pair and reporting through MediationVerifyTest's
 * listener, whose heard list records each outcome as a string. Each pair first gets an empty
 * FrameLayout said to come from LevelPlay, expected to be turned down at once. It then gets an
 * AdMob banner or a loaded Chartboost ad, expected to yield one adult-content incident. Three
 * platforms then wrap Meta and Mintegral rewarded ads in a PlatformAd, and a Meson-wrapped
 * Mintegral interstitial is tracked through its display in Mintegral's activity.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.chartboost.sdk.ads.Interstitial;
import com.facebook.ads.RewardedVideoAd;
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.reward.player.MBRewardVideoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Every mediation platform the SDK serves gets a verifier for each format: it turns down an unsupported
 * network and blocks a creative a rule names; inside a platform's own ad object the network's ad is found.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationVerifiersTest {

    /**
     * Started inside the test and stopped after it in stop().
     */
    private final SdkHost host = new SdkHost();
    /**
     * Helper giving the listener, a banner factory, the heard list and the last incident's
     * creative id.
     */
    private final MediationVerifyTest platform = new MediationVerifyTest();

    /** A mediation platform's own ad object, which holds the network's ad. */
    static final class PlatformAd {
        /**
         * The only field; the verifier has to reach through it to the network's ad.
         */
        final Object networkAd;

        PlatformAd(Object networkAd) {
            this.networkAd = networkAd;
        }
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void eachPlatformsVerifierTurnsDownAnUnsupportedNetworkAndBlocksABadCreative() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));
        // Eight platforms times three formats gives 24 rounds, each asking for a new verifier.
        for (AdSdk mediation : new AdSdk[]{AdSdk.ADMOST, AdSdk.APPODEAL, AdSdk.AUTOMATTIC, AdSdk.CUSTOM, AdSdk.GRAVITE,
                AdSdk.MESON, AdSdk.XMEDIATOR, AdSdk.YANDEX}) {
            for (AdFormat format : new AdFormat[]{AdFormat.BANNER, AdFormat.INTERSTITIAL, AdFormat.REWARDED}) {
                // An empty view as the ad; the network argument decides this first check.
                FrameLayout ad = new FrameLayout(RuntimeEnvironment.getApplication());
                AdVerifier verifier = AppHarbr.useAsDirectMediation().getAdVerifier(mediation, format, ad);
                // Cleared each round so heard holds only this round's entries.
                platform.heard.clear();
                // LevelPlay is not in the SDK config's ad_supported.
                assertEquals(VerificationStatus.DO_NOT_WAIT, verifier.verifyAd(ad, null, AdSdk.LEVELPLAY, "unit", null, null,
                        null, null, new AdVerificationListener(platform.listener(), 5000L)));
                // The refusal comes through the listener as well as through the returned status.
                assertEquals(mediation + " " + format, "[not verified AD_NETWORK_NOT_SUPPORTED]", platform.heard.toString());

                // An AdMob banner or a Chartboost full-screen ad whose data a rule names.
                Object bad = format == AdFormat.BANNER ? platform.banner("{\"ct\":\"cr-1\",\"click\":\"https://bad-ads.example/landing\"}")
                        : new Interstitial("cb-" + format);
                // Chartboost gets a response naming creative cr-1 and a landing link; banners use
                // an AdMob banner built by the helper instead.
                if (bad instanceof Interstitial) ((Interstitial) bad).load("{\"{% crid %}\":\"cr-1\",\"link\":\"https://bad-ads.example/land\"}");
                // A new verifier for the bad ad, since the first was made for the empty view.
                verifier = AppHarbr.useAsDirectMediation().getAdVerifier(mediation, format, bad);
                assertEquals(VerificationStatus.WAIT_FOR_DIAGNOSING, verifier.verifyAd(bad, null, format == AdFormat.BANNER ? AdSdk.ADMOB
                        : AdSdk.CHARTBOOST, "unit", null, null, null, null, new AdVerificationListener(platform.listener(), 5000L)));
                // heard is not cleared after the refusal, so two entries means the refusal plus
                // one incident, read at index 1.
                assertTrue(SdkHost.await(() -> platform.heard.size() == 2));
                // \w+ allows any one-word network name, so the name is not pinned here.
                assertTrue(mediation + " " + format, platform.heard.get(1).matches("incident \\w+ \\[ADULT_CONTENT]"));
                // Only Chartboost's incident is checked for the creative id from its response.
                if (bad instanceof Interstitial) assertEquals(mediation + " " + format, "cr-1", platform.incidentCreativeId);
            }
        }

        // Meson, AdMost and Gravite hand their own ad object: Meta's and Mintegral's rewarded ads are found in it.
        for (AdSdk mediation : new AdSdk[]{AdSdk.MESON, AdSdk.ADMOST, AdSdk.GRAVITE}) {
            RewardedVideoAd meta = new RewardedVideoAd("meta-rewarded");
            meta.load(MetaAdsTest.BAD);
            MBBidRewardVideoHandler mintegral = new MBBidRewardVideoHandler("p1", "u-rewarded", 21);
            mintegral.hostLoad(MintegralAdsTest.BAD);
            for (Object networkAd : new Object[]{meta, mintegral}) {
                PlatformAd ad = new PlatformAd(networkAd);
                platform.heard.clear();
                // The returned status is not checked; the wait below for any entry ends each
                // round.
                AppHarbr.useAsDirectMediation().getAdVerifier(mediation, AdFormat.REWARDED, ad).verifyAd(ad, null,
                        networkAd == meta ? AdSdk.FACEBOOK : AdSdk.MINTEGRAL, "unit", null, null, null, null,
                        new AdVerificationListener(platform.listener(), 5000L));
                assertTrue(SdkHost.await(() -> !platform.heard.isEmpty()));
                // Meta's incident names the platform (its wrapper reports the mediator, as the first commit has it).
                String named = networkAd == meta ? mediation.getName() : AdSdk.MINTEGRAL.getName();
                assertEquals(mediation + " " + networkAd, "[incident " + named + " [ADULT_CONTENT]]", platform.heard.toString());
            }
        }

        // Meson's Mintegral interstitial: its page is checked in Mintegral's ad activity when it shows.
        MBBidInterstitialVideoHandler mintegral = new MBBidInterstitialVideoHandler("p2", "u-inter", 22);
        mintegral.hostLoad(MintegralAdsTest.BAD);
        PlatformAd ad = new PlatformAd(mintegral);
        platform.heard.clear();
        AdVerifier verifier = AppHarbr.useAsDirectMediation().getAdVerifier(AdSdk.MESON, AdFormat.INTERSTITIAL, ad);
        // verifyAd comes before startTrackingWithListener; the incident is expected only once the
        // ad is displayed.
        verifier.verifyAd(ad, null, AdSdk.MINTEGRAL, "unit", null, null, null, null, new AdVerificationListener(platform.listener(), 5000L));
        verifier.startTrackingWithListener(ad, null, AdSdk.MINTEGRAL, "unit", null, null, null, null, platform.listener());
        PageStandIn pages = new PageStandIn();
        // The answering page is made first and handed to the network's show.
        WebView page = pages.answeringPage(activity);
        mintegral.hostShow(activity, page);
        // Building the activity from the next started intent runs its setup, where the page shows.
        Robolectric.buildActivity(MBRewardVideoActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // Each poll advances the main looper 100 ms until any entry arrives; the assertion then
        // demands exactly the on-display incident.
        assertTrue(SdkHost.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !platform.heard.isEmpty();
        }));
        assertEquals("[incident on display Mintegral [ADULT_CONTENT]]", platform.heard.toString());
    }
}
