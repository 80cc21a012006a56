/*
 * Robolectric tests, run with native graphics and the PaintingWebView shadow, of the
 * WebView-to-texture path. ZenmetraWebBitmap loads HTML or a URL, and CopyWebpage copies the page
 * only after the test calls onPageFinished itself. ZenmetraJavaWebTexture turns the copied bitmap
 * into bordered RGBA bytes, hashes it, or reports errors. Game messages are read from
 * UnityPlayer.messages, which startGame clears.
 */
package com.zenmetra.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.unity3d.player.UnityPlayer;

import java.nio.ByteBuffer;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import p.haeg.mediation.PaintingWebView;

/** The game's side of the plug-in: load a page, copy it into a texture, hash it, hear of load errors. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PaintingWebView.class)
public class ZenmetraWebBitmapTest {

    @Before
    public void startGame() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.messages.clear();
    }

    private ZenmetraWebBitmap loadedPage(String html) {
        ZenmetraWebBitmap page = new ZenmetraWebBitmap("g1", 4, 4, "mgr");
        page.LoadHtml(html);
        // The test calls onPageFinished itself, so that CopyWebpage has a finished page to copy.
        page.webView.webViewClient.onPageFinished(page.webView, "about:blank");
        return page;
    }

    @Test
    public void htmlPageIsCopiedIntoTheTextureBytesInsideItsBorder() {
        ZenmetraWebBitmap page = new ZenmetraWebBitmap("g1", 4, 4, "mgr");
        page.LoadHtml("<p>hi</p>");
        // Before onPageFinished, there is nothing to copy.
        assertFalse(page.CopyWebpage());
        page.webView.webViewClient.onPageFinished(page.webView, "about:blank");
        assertTrue(page.CopyWebpage());
        assertEquals(0, page.FrameNumber);

        // A 6×6 texture of a 4×4 page gives 144 bytes. Pixel (0,0) is the red border, page pixel
        // (0,0) lands at (1,1) and (3,3) at (4,4), so the border is one pixel on each side.
        ZenmetraJavaWebTexture texture = new ZenmetraJavaWebTexture(page, 6, 6, 7L, 0, "255,0,0", true);
        byte[] rgba = texture.GetData();
        assertEquals(6 * 6 * 4, rgba.length);
        Bitmap received = Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888);
        received.copyPixelsFromBuffer(ByteBuffer.wrap(rgba));
        assertEquals(Color.RED, received.getPixel(0, 0));
        assertEquals(page.bitmap.getPixel(0, 0), received.getPixel(1, 1));
        assertEquals(page.bitmap.getPixel(3, 3), received.getPixel(4, 4));
        // Without a new copy, a second GetData returns null.
        assertNull(texture.GetData());

        assertTrue(page.CopyWebpage());
        texture.copybitmap();
        // Another copy followed by copybitmap counts one copied frame.
        assertEquals(1, texture.framesCopied);
        assertEquals("", texture.ReadErrors());
    }

    @Test
    public void equalPagesHashAlikeAndDifferentPagesNot() {
        assertEquals(hash("<p>a</p>"), hash("<p>a</p>"));
        assertNotEquals(hash("<p>a</p>"), hash("<p>b</p>"));
    }

    private String hash(String html) {
        ZenmetraWebBitmap page = loadedPage(html);
        assertTrue(page.CopyWebpage());
        UnityPlayer.messages.clear();
        new ZenmetraJavaWebTexture(page, 4, 4, 7L, 2, null, false).calculateHash();
        String[] last = UnityPlayer.messages.get(0);
        assertEquals("HashCalculated", last[1]);
        // The payload begins with the page id and a comma, and the length check makes sure
        // something follows them.
        assertTrue(last[2].startsWith("g1,") && last[2].length() > 3);
        return last[2];
    }

    @Test
    public void mainPageErrorReachesTheGameOnceWhileSubResourceErrorsAreOnlyKept() {
        ZenmetraWebBitmap page = new ZenmetraWebBitmap("g1", 4, 4, "mgr");
        page.LoadURL("https://127.0.0.1:1/x");
        ZenmetraWebViewClient client = page.webView.webViewClient;
        // A 404 on a stylesheet is only kept as the minor error. The page stays uncopyable and the
        // game hears nothing.
        client.onReceivedHttpError(page.webView, request("https://127.0.0.1:1/x.css"),
                new WebResourceResponse("text/css", "utf-8", 404, "Not Found", null, null));
        assertFalse(page.CopyWebpage());
        assertEquals("HttpError 404 Not Found", page.GetMinorError());
        assertTrue(UnityPlayer.messages.isEmpty());

        // Both requests come from the same helper, with isForMainFrame false. They differ in URL,
        // which here is the loaded page's own, and in the callback used.
        client.onReceivedError(page.webView, request("https://127.0.0.1:1/x"), new WebResourceError() {
            @Override public int getErrorCode() { return -6; }
            @Override public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        });
        page.CopyWebpage();
        // Two copies after the error still yield a single message. Its payload joins the page id
        // and the error text with ^.
        page.CopyWebpage();
        assertEquals(1, UnityPlayer.messages.size());
        assertArrayEquals(new String[] {"mgr", "WebPageErrored",
                "g1^Error -6 net::ERR_CONNECTION_REFUSED loading https://127.0.0.1:1/x"}, UnityPlayer.messages.get(0));
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
