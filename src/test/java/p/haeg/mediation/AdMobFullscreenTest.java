/*
 * Shows AdMob and Ad Manager interstitial, rewarded and rewarded-interstitial ads whose page links
 * to a blocked host, and checks each is blocked while the app's own load and show callbacks still
 * run. Each ad is loaded through the callback the facade returns; heard keeps the loaded ad in a
 * shared reference, and showBlocked shows it, builds AdMob's AdActivity from the intent it
 * started, and answers the page until a new incident arrives. Clearing that reference after each
 * ad makes every wait see only the next load. A clean page and ads from an unknown adapter end the
 * run.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.appharbr.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.appharbr.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd;
import com.appharbr.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd;
import com.appharbr.sdk.engine.mediators.gam.rewardedinterstitial.AHGAMRewardedInterstitialAd;
import com.appharbr.sdk.engine.mediators.admob.rewardedinterstitial.AHAdmobRewardedInterstitialAd;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * AdMob and Ad Manager full-screen ads handed to the SDK through the facade: the page the ad shows in AdMob's
 * activity links to a blocked host; the app's own callbacks still run.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMobFullscreenTest {

    /**
     * One link to the host the block rule covers; the clean case swaps "bad-ads" for "shop".
     */
    static final String BAD = "<html><body><a href=\"https://bad-ads.example/landing\">Buy</a></body></html>";
    /**
     * Names AdMob's own adapter, with an empty list of tried adapters.
     */
    static final ResponseInfo ADMOB = new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", Collections.emptyList());
    /** AdMob's answer naming the adapter that served among the adapters it tried. */
    static final ResponseInfo SERVED = new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter",
            List.of(new AdapterResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", null, null)));
    /** The same, served by an adapter the SDK doesn't know. */
    static final ResponseInfo OTHER = new ResponseInfo("com.example.OtherNetworkAdapter",
            List.of(new AdapterResponseInfo("com.example.OtherNetworkAdapter", null, null)));

    private final SdkHost host = new SdkHost();
    /** The app keeps its ad; the SDK holds it only weakly. */
    private final AHAdmobRewardedInterstitialAd otherRewardedInterstitial = new AHAdmobRewardedInterstitialAd();
    private final PageStandIn page = new PageStandIn();
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();
    private final List<String> appHeard = new CopyOnWriteArrayList<>();
    /**
     * Holds the ad last passed to heard; waits poll it for non-null, and it is cleared after each
     * ad so a stale ad can't end the next wait.
     */
    private final AtomicReference<FullScreenAd> loaded = new AtomicReference<>();
    /**
     * Holds an ad loaded without the facade, which is then handed to the facade as its holder.
     */
    private final AtomicReference<InterstitialAd> plain = new AtomicReference<>();
    /**
     * The activity ads are shown from; the intent each show starts is read back from it.
     */
    private Activity app;

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void badFullScreenAdsAreBlockedWhileTheAppStillHearsThem() throws Exception {
        // show(app) needs a set-up activity, and shadowOf(app) later yields the AdActivity intent
        // it started.
        app = Robolectric.buildActivity(Activity.class).setup().get();
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        AHAdMobInterstitialAd interstitial = new AHAdMobInterstitialAd();
        // The facade receives the app's callback and returns one that is cast back to the load
        // callback type and given to load in place of the app's own.
        InterstitialAd.load("interstitial-unit", BAD, ADMOB, (InterstitialAdLoadCallback) AppHarbr.addInterstitial(AdSdk.ADMOB, interstitial, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                heard(ad);
            }
        }, blocked::add));
        // The verdict is read for the holder passed to the facade, not for the loaded
        // InterstitialAd.
        showBlocked(() -> ((InterstitialAd) loaded.get()).show(app), interstitial, AdFormat.INTERSTITIAL);

        // A loaded InterstitialAd handed over itself: the SDK watches it once the app loads again through the SDK's callback.
        InterstitialAd.load("plain-unit", BAD, ADMOB, new InterstitialAdLoadCallback() {
            @Override public void onAdLoaded(InterstitialAd ad) { plain.set(ad); }
        });
        // Loads the same unit again, now through the facade's callback, with the earlier plain ad
        // as the holder.
        InterstitialAd.load("plain-unit", BAD, ADMOB, (InterstitialAdLoadCallback) AppHarbr.addInterstitial(AdSdk.ADMOB, plain.get(), new InterstitialAdLoadCallback() {
            @Override public void onAdLoaded(InterstitialAd ad) { heard(ad); }
        }, blocked::add));
        showBlocked(() -> plain.get().show(app), plain.get(), AdFormat.INTERSTITIAL);

        AHGamInterstitialAd gam = new AHGamInterstitialAd();
        // The Ad Manager interstitial uses the same ADMOB response; only the AdSdk value and
        // holder type differ.
        AdManagerInterstitialAd.load("gam-interstitial-unit", BAD, ADMOB, (AdManagerInterstitialAdLoadCallback) AppHarbr.addInterstitial(AdSdk.GAM, gam, new AdManagerInterstitialAdLoadCallback() {
            @Override public void onAdLoaded(AdManagerInterstitialAd ad) { heard(ad); }
        }, blocked::add));
        // The loaded Ad Manager ad is shown through an InterstitialAd cast, like the AdMob one.
        showBlocked(() -> ((InterstitialAd) loaded.get()).show(app), gam, AdFormat.INTERSTITIAL);

        AHAdMobRewardedAd rewarded = new AHAdMobRewardedAd();
        // Rewarded formats load with SERVED, which lists the serving adapter among those tried.
        RewardedAd.load("rewarded-unit", BAD, SERVED, (RewardedAdLoadCallback) AppHarbr.addRewardedAd(AdSdk.ADMOB, rewarded, new RewardedAdLoadCallback() {
            @Override public void onAdLoaded(RewardedAd ad) { heard(ad); }
        }, blocked::add));
        // The reward listener does nothing; only the block and the show callback are checked.
        showBlocked(() -> ((RewardedAd) loaded.get()).show(app, reward -> { }), rewarded, AdFormat.REWARDED);

        // The rewarded interstitial's page is found in the ad when it loads.
        AHAdmobRewardedInterstitialAd rewardedInterstitial = new AHAdmobRewardedInterstitialAd();
        // The rewarded interstitial's load also takes the activity, unlike the other loads.
        RewardedInterstitialAd.load(app, "rewarded-interstitial-unit", BAD, SERVED, (RewardedInterstitialAdLoadCallback) AppHarbr.addRewardedInterstitialAd(AdSdk.ADMOB, rewardedInterstitial, new RewardedInterstitialAdLoadCallback() {
            @Override public void onAdLoaded(RewardedInterstitialAd ad) { heard(ad); }
        }, blocked::add));
        showBlocked(() -> ((RewardedInterstitialAd) loaded.get()).show(app, reward -> { }), rewardedInterstitial, AdFormat.REWARDED_INTERSTITIAL);

        AHGamRewardedAd gamRewarded = new AHGamRewardedAd();
        RewardedAd.load("gam-rewarded-unit", BAD, SERVED, (RewardedAdLoadCallback) AppHarbr.addRewardedAd(AdSdk.GAM, gamRewarded, new RewardedAdLoadCallback() {
            @Override public void onAdLoaded(RewardedAd ad) { heard(ad); }
        }, blocked::add));
        showBlocked(() -> ((RewardedAd) loaded.get()).show(app, reward -> { }), gamRewarded, AdFormat.REWARDED);

        AHGAMRewardedInterstitialAd gamRewardedInterstitial = new AHGAMRewardedInterstitialAd();
        RewardedInterstitialAd.load(app, "gam-rewarded-interstitial-unit", BAD, SERVED, (RewardedInterstitialAdLoadCallback) AppHarbr.addRewardedInterstitialAd(AdSdk.GAM, gamRewardedInterstitial, new RewardedInterstitialAdLoadCallback() {
            @Override public void onAdLoaded(RewardedInterstitialAd ad) { heard(ad); }
        }, blocked::add));
        showBlocked(() -> ((RewardedInterstitialAd) loaded.get()).show(app, reward -> { }), gamRewardedInterstitial, AdFormat.REWARDED_INTERSTITIAL);

        // A clean page is verified once it shows, and the app still hears it.
        AHAdMobInterstitialAd clean = new AHAdMobInterstitialAd();
        InterstitialAd.load("clean-unit", BAD.replace("bad-ads", "shop"), ADMOB, (InterstitialAdLoadCallback) AppHarbr.addInterstitial(AdSdk.ADMOB, clean, new InterstitialAdLoadCallback() {
            @Override public void onAdLoaded(InterstitialAd ad) { heard(ad); }
        }, blocked::add));
        // No block is expected, so this waits for the load itself instead of going through
        // showBlocked.
        assertTrue(SdkHost.await(() -> loaded.get() != null));
        ((InterstitialAd) loaded.get()).show(app);
        AdActivity adActivity = Robolectric.buildActivity(AdActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Polls until answering the page from AdActivity's views yields VERIFIED for the clean
        // holder.
        assertTrue(SdkHost.await(() -> {
            page.answer(adActivity.getWindow().getDecorView());
            return "VERIFIED".equals(String.valueOf(AppHarbr.getResult(clean, AdFormat.INTERSTITIAL).getAdStateResult()));
        }));
        // Seven incidents, one per blocked ad above: interstitial, plain, Ad Manager interstitial,
        // two rewarded and two rewarded interstitials; the clean ad adds none.
        assertEquals(7, blocked.size());
        assertTrue(appHeard.contains("showed clean-unit"));

        // Served by an adapter the SDK doesn't know: nothing to verify, and the app still hears the load.
        loaded.set(null);
        InterstitialAd.load("other-unit", BAD, OTHER, new InterstitialAdLoadCallback() {
            @Override public void onAdLoaded(InterstitialAd ad) { plain.set(ad); }
        });
        InterstitialAd.load("other-unit", BAD, OTHER, (InterstitialAdLoadCallback) AppHarbr.addInterstitial(AdSdk.ADMOB, plain.get(), new InterstitialAdLoadCallback() {
            @Override public void onAdLoaded(InterstitialAd ad) { heard(ad); }
        }, blocked::add));
        // Only the load is awaited: with an unknown adapter nothing is shown or verified, and the
        // app still hears the load.
        assertTrue("interstitial", SdkHost.await(() -> loaded.get() != null));
        loaded.set(null);
        // This holder is the test's field, not a local, so it stays reachable while the load
        // completes.
        RewardedInterstitialAd.load(app, "other-rewarded-interstitial-unit", BAD, OTHER, (RewardedInterstitialAdLoadCallback) AppHarbr.addRewardedInterstitialAd(AdSdk.ADMOB, otherRewardedInterstitial, new RewardedInterstitialAdLoadCallback() {
            @Override public void onAdLoaded(RewardedInterstitialAd ad) { heard(ad); }
        }, blocked::add));
        assertTrue("rewarded interstitial", SdkHost.await(() -> loaded.get() != null));
    }

    /** The app's load callback: it keeps the ad and listens to its full-screen events. */
    private void heard(FullScreenAd ad) {
        // Set on the ad itself so its show event reaches the app; the entry names the ad's unit,
        // which showBlocked checks.
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                appHeard.add("showed " + ad.getAdUnitId());
            }
        });
        // Stored last, so a polling wait sees the ad only once its callback is in place.
        loaded.set(ad);
    }

    /** Shows the loaded ad in AdMob's activity, answers its page, and expects the block. */
    private void showBlocked(Runnable show, Object ad, AdFormat format) throws InterruptedException {
        // Loads complete asynchronously, so this waits for heard to have run.
        assertTrue(SdkHost.await(() -> loaded.get() != null));
        // Read before showing, because loaded is cleared at the end of this method.
        String unit = loaded.get().getAdUnitId();
        // Counting from the size before lets the wait end on this ad's own incident, found at
        // blocked.get(before).
        int before = blocked.size();
        show.run();
        // Robolectric doesn't launch started activities, so the intent the show started is read
        // from the app activity and built into an AdActivity here.
        ActivityController<AdActivity> shown = Robolectric.buildActivity(AdActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        AdActivity adActivity = shown.get();
        assertTrue(format.name(), SdkHost.await(() -> {
            // The page is answered from the ad activity's whole view tree on each poll.
            page.answer(adActivity.getWindow().getDecorView());
            return blocked.size() > before;
        }));
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(before).getBlockReasons());
        assertEquals("BLOCKED", String.valueOf(AppHarbr.getResult(ad, format).getAdStateResult()));
        assertTrue(appHeard.contains("showed " + unit));
        loaded.set(null);
        // The user closes the ad: the app's activity is in front again.
        adActivity.finish();
        // Driving the ad activity to destroy puts the app's activity in front for the next ad.
        shown.pause().stop().destroy();
    }
}
