package p.haeg.mediation;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's stand-in for an ad's page in a WebView (Robolectric runs no JavaScript): it answers what
 * the SDK evaluates in the page as the page would, through the callback the SDK gave: the head check,
 * the wrapper script ({location, entries}) and window.getEntries() (the entries), the entries being
 * the links and sources of the HTML loaded in the WebView.
 */
public final class PageStandIn {

    private static final Pattern LINK = Pattern.compile("(href|src)=\"([^\"]+)\"");
    private final Set<ValueCallback<String>> answered = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * Answers the page in the view until the SDK blocks the ad (twenty seconds at most), then lets a
     * full-screen ad's incident reach the app (800 ms later, on the main looper's clock); the verdict.
     */
    public String answerUntilBlocked(View view, Object ad, AdFormat format) throws InterruptedException {
        SdkHost.await(() -> {
            answer(view);
            return AppHarbr.getResult(ad, format).getAdStateResult() == AdStateResult.BLOCKED;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return String.valueOf(AppHarbr.getResult(ad, format).getAdStateResult());
    }

    /** A page that answers each script as soon as the SDK evaluates it (for paths that evaluate several at once). */
    public WebView answeringPage(Context context) {
        return new WebView(context) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                super.evaluateJavascript(script, callback);
                answer(this);
            }
        };
    }

    /** A page that answers its location at once (for a banner's check, which asks for the entries again after it). */
    public static WebView locationPage(Context context) {
        return new WebView(context) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                if (script.equals("window.location.href")) callback.onReceiveValue("about:blank");
                else super.evaluateJavascript(script, callback);
            }
        };
    }

    /** Answers, once, the latest script the SDK evaluated in the WebView inside the view. */
    public void answer(View view) {
        WebView webView = WebViewUtils.findWebView(view);
        if (webView == null) return;
        ShadowWebView page = shadowOf(webView);
        ValueCallback<String> callback = page.getLastEvaluatedJavascriptCallback();
        String script = page.getLastEvaluatedJavascript();
        if (callback == null || script == null || !answered.add(callback)) return;
        try {
            JSONArray entries = new JSONArray();
            ShadowWebView.LoadDataWithBaseURL loaded = page.getLastLoadDataWithBaseURL();
            Matcher link = LINK.matcher(loaded != null ? loaded.data : "");
            while (link.find()) {
                entries.put(new JSONObject().put("url", link.group(2)).put("type", link.group(1).equals("href") ? "a" : "img").put("args", new JSONObject()));
            }
            if (script.startsWith("window.getEntries")) {
                callback.onReceiveValue(entries.toString());
            } else if (script.contains("window.getEntries")) {
                callback.onReceiveValue(new JSONObject().put("location", "about:blank").put("entries", entries).toString());
            } else {
                callback.onReceiveValue(String.valueOf(loaded != null));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
