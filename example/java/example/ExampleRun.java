package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.AdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

import backend.BackendStandIn;
import p.haeg.mediation.PageStandIn;

/**
 * Starts the example app under Robolectric (the Android host here) against the backend stand-in, the
 * way a device would: `mvn -B -q test -Dtest=ExampleRun` (add -Dexample.inactive=true for a backend
 * that refuses the app's key).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        BackendStandIn backend = new BackendStandIn();
        backend.active = !Boolean.getBoolean("example.inactive");
        backend.start();
        backend.trust();
        try {
            ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
            ExampleActivity app = controller.get();
            boolean ready = waitFor(() -> app.initialized);
            print("initialized: " + ready + " (SDK ready: " + AppHarbr.isInitialized() + ")");
            if (ready) {
                app.loadBanner(ExampleActivity.BAD_CREATIVE);
                app.loadInterstitial(ExampleActivity.BAD_CREATIVE);
                PageStandIn page = new PageStandIn();
                waitFor(() -> app.interstitial != null);
                // A page is VERIFIED as it is attached (the banner's when it loads, the interstitial's when it
                // shows in AdMob's activity), and its final verdict comes once its links are matched.
                print("banner: " + page.answerUntilBlocked(app.banner, app.banner, AdFormat.BANNER));
                app.interstitial.show(app);
                AdActivity adActivity = Robolectric.buildActivity(AdActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
                print("interstitial: " + page.answerUntilBlocked(adActivity.getWindow().getDecorView(), app.interstitialHolder, AdFormat.INTERSTITIAL));
            }
            for (String event : app.events) print("app heard: " + event);
            for (BackendStandIn.Received request : backend.received) print("backend received: " + request);
        } finally {
            backend.shutdown();
        }
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    private static void print(String line) {
        System.out.println("[example] " + line);
    }
}
