package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.webkit.WebView;

import com.aldatro.Aldatro;
import com.unity3d.player.UnityPlayer;
import com.zenmetra.webview.ZenmetraJavaWebTexture;
import com.zenmetra.webview.ZenmetraUMPWrapper;
import com.zenmetra.webview.ZenmetraWebBitmap;
import com.zenmetra.webview.ZenmetraWebUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;

import example.analytics.AnalyticsServer;
import okhttp3.mockwebserver.RecordedRequest;
import p.haeg.mediation.PaintingWebView;

/**
 * Does Unity's part for the game's pieces under Robolectric (the Android host here): the analytics
 * client against the analytics stand-in, and the WebView plug-in's calls as the game makes them:
 * `mvn -B -q test -Dtest=GameRun`. The painting WebView stands in for the WebView's renderer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PaintingWebView.class)
public class GameRun {

    @Test
    public void run() throws Exception {
        // Unity's player starts the game in its activity.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        try (AnalyticsServer analytics = new AnalyticsServer().start(443)) {
            trust(analytics);
            Aldatro.Init("game-token", "game-1");
            Aldatro.SendEvent("level_start", 1, 1, "menu", "1.0", "Pixel", "device-1", null, "15", "", "store", null);
            Aldatro.SendEvent("level_end", 1, 2, "level", "1.0", "Pixel", "device-1", null, "15", "[60,58]", "store", null);
            Aldatro.SendEvent("app_start", 0, 0, "boot", "1.0", "Pixel", "device-1", null, "15", "[60]", "store", "spring");
            RecordedRequest request = analytics.takeRequest(10);
            print("analytics received: " + (request == null ? "nothing" : request.getMethod() + " " + request.getPath() + ", " + request.getHeader("Authorization")));
            JSONArray events = request == null ? new JSONArray() : new JSONArray(request.getBody().readUtf8());
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                print("analytics event " + event.getInt("event_seq") + ": " + event.getString("event") + " level " + event.getInt("level") + ", fps " + event.get("fps"));
            }
        }

        ZenmetraWebBitmap page = show("page-1", "<html><body><h1>Level 1</h1></body></html>");
        print("background colour of page-1: " + String.format("#%08X", page.CalculateBackgroundColour()));
        show("page-2", "<html><body><h1>Level 2</h1></body></html>");

        // The device's media volume, as the player left it (10 of 15).
        ((AudioManager) UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        ZenmetraWebUtils.RequestUserAgent("WebManager", "UserAgentReceived");
        print("volume: " + ZenmetraWebUtils.GetCurrentVolume() + " %");
        new ZenmetraUMPWrapper().loadUMP("WebManager", "ca-app-pub-1~2", "", true);
        for (String[] message : UnityPlayer.messages) print("game heard: " + String.join(" ", message));
    }

    /** The game's calls for a page: load it, copy it into its texture's bitmap, ask for its hash. */
    private static ZenmetraWebBitmap show(String guid, String html) throws Exception {
        ZenmetraWebBitmap page = new ZenmetraWebBitmap(guid, 8, 8, "WebManager");
        page.LoadHtml(html);
        // Robolectric's WebView never finishes a page: call the page-finished callback as Android's WebView would.
        Field field = ZenmetraWebBitmap.class.getDeclaredField("webView");
        field.setAccessible(true);
        WebView view = (WebView) field.get(page);
        shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
        print("copied " + guid + ": " + page.CopyWebpage());
        // The game's texture for the page loads the plug-in's native library, which hashes the page.
        new ZenmetraJavaWebTexture(page, 8, 8, 0L, 0, null, false).calculateHash();
        return page;
    }

    /** The host app's part: trust the analytics stand-in's certificate. */
    private static void trust(AnalyticsServer server) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("analytics", server.rootCertificate());
        File file = File.createTempFile("game-trust", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    private static void print(String line) {
        System.out.println("[game] " + line);
    }
}
