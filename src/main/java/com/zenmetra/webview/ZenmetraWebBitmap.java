/*
 * Renders a web page off-screen into a fixed-size bitmap for a Unity scene and reports load state,
 * errors and an image hash back to Unity. A load call resets state and, on the UI thread, replaces
 * the web view and clears the bitmap. The host then polls CopyWebpage, which draws the page upside
 * down into the bitmap and uses pixel sampling to decide when real content has appeared. Load
 * failures go to Unity as a WebPageErrored message, while Java exceptions collect in a buffer that
 * ReadErrors drains. Fields are shared between the calling thread and UI-thread runnables, and
 * locked keeps the drawing runnables from overlapping.
 */
package com.zenmetra.webview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Random;

/**
 * Responsible for managing the rendering of the webpage
 */
public class ZenmetraWebBitmap
{

    /**
     * Name of the Unity object that receives every UnitySendMessage callback from this class.
     */
    String ZenmetraManagerName;
    public int Width;
    public int Height;
    String Url;
    String Guid;
    int TexturePtr;
    /**
     * Set while a rendering or hashing runnable is working, so another runnable arriving meanwhile
     * returns at once; destroy sets it and leaves it set, so work queued after destroy does
     * nothing.
     */
    boolean locked;
    ZenmetraWebView webView = null;
    Bitmap bitmap = null;
    public boolean bitmapCopied = false;
    public boolean contentHasLoaded = false;
    public boolean webpageLoaded = false;
    public int framesCopied = 0;

    final int SAMPLE_SIZE = 5; //number of points from which to get colours to check

    public boolean ErroredOut = false;   // a flag to avoid multiple errors being reported

    /**
     * Stays -1 until content is detected; each rendered frame after that adds one, so the first
     * frame with content is numbered 0.
     */
    public int FrameNumber = -1;

    /**
     * Collects messages from LogError, each prefixed with "^", until ReadErrors empties it.
     */
    StringBuilder javaErrors = new StringBuilder();

    public ZenmetraWebBitmap(String guid, int width, int height, String zenmetraManagerName)
    {
        Guid = guid;
        ZenmetraManagerName = zenmetraManagerName;

        Width = width;
        Height = height;
    }


    private ZenmetraWebView createWebView( int width, int height)
    {
        ZenmetraWebView result = new ZenmetraWebView(UnityPlayer.currentActivity);

        result.setBackgroundColor(Color.WHITE);   //white is the background colour content is judged against
        result.Initialize( width, height);

        result.setInitialScale(100);

        // create a bitmap
        if (bitmap==null)
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // The bitmap is created only on the first call, so later loads reuse it at the size given
        // then.
        return result;
    }


    /**
     * Load webpage from Url
     */
    public void LoadURL(final String url)
    {
        bitmapCopied = false;
        FrameNumber = -1;
        contentHasLoaded = false;
        // Kept so a load error can be reported together with the address.
        Url = url;

        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                if (webView != null)
                    webView.destroy();

                // Each load gets a fresh web view with a fresh client, so load flags and errors
                // from the previous page do not carry over.
                webView = createWebView( Width, Height);

                // clear contents of the bitmap
                bitmap.eraseColor(Color.TRANSPARENT);

                if (webView != null)
                {
                    try
                    {
                        // load URL
                        webView.loadUrl(url);

                        // A blank page never passes the colour test in CopyWebpage, so it is
                        // marked loaded right away.
                        if (url.equals("about:blank"))
                            contentHasLoaded = true;
                    }
                    catch (Exception e)
                    {
                        LogError( "error :" + e.getMessage() + ":" + Arrays.toString(e.getStackTrace()));
                    }
                }
            }
        });
    }

    /**
     * Load html directly
     */
    public void LoadHtml(final String html)
    {
        bitmapCopied = false;
        FrameNumber = -1;
        contentHasLoaded = false;
        // Empty so CopyWebpage leaves the " loading " suffix off error messages for HTML content.
        Url = "";

        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                if (webView != null)
                    webView.destroy();

                webView = createWebView( Width, Height);

                // clear contents of the bitmap
                bitmap.eraseColor(Color.TRANSPARENT);

                if (webView != null)
                {
                    try
                    {
                        // load html
                        webView.loadHtml(html);

                        // Empty HTML renders nothing the colour test could detect, so it counts as
                        // loaded at once.
                        if (html.length()==0)
                            contentHasLoaded = true;
                    }
                    catch (Exception e)
                    {
                        LogError( "error :" + e.getMessage() + ":" + Arrays.toString(e.getStackTrace()));
                    }
                }

            }
        });
    }

    /**
     * Copy the webpage to the bitmap
     * @return true if contents loaded
     */
    public boolean CopyWebpage()
    {
        // Once a load error has been sent, later calls return false here and send nothing more.
        if (ErroredOut)
            return false;

        String loadError = "";
        if (webView != null)
        {
            // Empty until the client records an error on the main page request.
            loadError = webView.getWebpageError();
        }

        // check for error
        if (loadError.isEmpty()==false)
        {
            // send error notification to unity
            String message = Guid + "^" + loadError;

            // Example: guid "a1" and error "HttpError 404 Not Found" while loading "index.html"
            // give "a1^HttpError 404 Not Found loading index.html".
            if (Url.isEmpty()==false)
                message += " loading " + Url;

            //send errored message and stop if an error occurred on webpage load
            UnityPlayer.UnitySendMessage(ZenmetraManagerName, "WebPageErrored", message);

            ErroredOut = true;
            // Returns whatever state detection had reached before the error.
            return contentHasLoaded;
        }

        // Drawing must happen on the UI thread, so it is queued; the value returned at the end is
        // the state left by earlier runs, not by this one.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // anti-reentrant lock
                if (locked)
                    return;

                if ( webView == null || bitmap==null)
                    return;

                // Until the client reports the page finished, nothing is drawn and the bitmap
                // keeps its cleared contents.
                if ( webView.isPageLoaded() == false)
                    return;

                locked = true;
                webpageLoaded = true;

                // render webpage to texture
                synchronized (this)
                {
                    Canvas canvas = new Canvas(bitmap);
                    // Scaling and then translating maps a source row y to height minus y, so the
                    // page's top row lands at the bottom of the bitmap.
                    canvas.scale(1.0f, -1.0f);      // flip vertically
                    canvas.translate(0.0f, -(float)webView.getHeight());

                    // draw the webView into the bitmap
                    webView.draw(canvas);
                }

                // Detection runs only until content is found; after that each call just redraws.
                if ( contentHasLoaded ==false)
                {
                    Random random = new Random();
                    // -1 is the same int as opaque white, which the test below skips, so it cannot
                    // clash with a sampled colour.
                    int lastColourValue = -1;

                    //do a bitmap colour test to get the majority of colours - if there are 2 or more then its probably not a transparent frame
                    synchronized (this)
                    {
                        for (int count = 0; count < SAMPLE_SIZE; count++)
                        {
                            int randX = random.nextInt(bitmap.getWidth());
                            int randY = random.nextInt(bitmap.getHeight());

                            int pixel = bitmap.getPixel(randX, randY);

                            // Transparent (the cleared bitmap) and white (the web view background)
                            // are the colours of an empty frame, so they are ignored.
                            if (pixel != Color.TRANSPARENT && pixel != Color.WHITE)
                            {
                                if (lastColourValue == -1)
                                    lastColourValue = pixel;
                                else
                                {
                                    // Example: samples white, red, red, blue store red, match the
                                    // second red, then differ on blue, so content is marked
                                    // loaded; five samples of one colour never set it.
                                    if (lastColourValue != pixel)
                                    {
                                        contentHasLoaded = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // FrameNumber only moves once content is detected, so Unity can tell new frames
                // apart by it.
                if (contentHasLoaded)
                    FrameNumber++;

                locked = false;
            }
        });

        return contentHasLoaded;
    }

    public String GetMinorError()
    {
        if (webView == null)
            return "";
        // Holds the last error from a request other than the page itself; empty if none has
        // occurred.
        return webView.webViewClient.minorError;
    }

    /**
     * Destroy webView component
     */
    public void destroy()
    {
        // Set before the UI runnable is queued, so rendering or hashing queued in the meantime
        // returns early.
        locked = true;

        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (webView != null)
                {
                    synchronized (this)
                    {
                        webView.destroy();
                        webView = null;
                    }
                }

                if (bitmap != null)
                {
                    synchronized (this)
                    {
                        bitmap.recycle();
                        bitmap = null;
                    }
                }
            }
        });
    }


    /**
     * Draws the current page into a new bitmap at the web view's own size, passes its pixels to
     * ZenmetraHashCalculator.GetHash for an 8-byte hash and sends Unity "HashCalculated" with
     * "guid,base64"; it runs only when content has loaded and the lock is free.
     */
    public void calculateHash()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {

                try {

                    // If the lock is held or content has not been detected, the request is dropped
                    // without any message to Unity.
                    if (!locked && contentHasLoaded) {

                        locked = true;

                        // get bitmap
                        Bitmap temp = null;

                        synchronized (this) {
                            if (webView != null)
                                temp = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
                        }

                        String base64Data = "";

                        if (temp != null) {
                            try {
                                Canvas canvas = new Canvas(temp);
                                canvas.translate(0.0f, 0.0f);

                                // draw the webView into the temp bitmap
                                synchronized (this) {
                                    webView.draw(canvas);
                                }

                                // ARGB_8888 uses 4 bytes per pixel, so a 100 by 50 view gives a
                                // 20000-byte buffer.
                                ByteBuffer byteBuffer = ByteBuffer.allocate(temp.getByteCount());
                                temp.copyPixelsToBuffer(byteBuffer);

                                byte[] rgb = byteBuffer.array();
                                byte[] hash = new byte[8];

                                Class<?> classType = ZenmetraHashCalculator.class;
                                Method method;
                                // Looked up by reflection with the signature (byte[], int, int,
                                // byte[]); the hash is written into the array passed last.
                                method = classType.getMethod("GetHash", rgb.getClass(), int.class, int.class, hash.getClass());
                                method.invoke(new ZenmetraHashCalculator(), rgb, temp.getWidth(), temp.getHeight(), hash);
                                //free temp bitmap
                                temp.recycle();

                                // Eight bytes encode to 12 Base64 characters, and NO_WRAP keeps
                                // them on one line.
                                base64Data = Base64.encodeToString(hash, Base64.NO_WRAP);

                            } catch (InvocationTargetException i) {
                                // An exception thrown inside GetHash is reported this way and
                                // other failures with their own text; either way base64Data stays
                                // empty and Unity still gets the message with an empty hash.
                                LogError("Error calculating hash : library appears unloaded");
                            } catch (Exception e) {
                                LogError("Error calculating hash :" + e.toString());
                            }

                            //report unity hash has been calculated
                            UnityPlayer.UnitySendMessage(ZenmetraManagerName, "HashCalculated", Guid + "," + base64Data);
                        }

                        //unlock
                        locked = false;
                    }
                } catch (Exception ex)
                {
                    LogError( "Error calculating perceptual hash :" + ex.getMessage() );
                }
            }
        });

    }

    /**
     * Averages each channel over the four corners and four edge midpoints of the bitmap, skipping
     * the centre, and returns the result as a colour; returns 0 if no bitmap exists.
     */
    public int CalculateBackgroundColour()
    {
        if (bitmap==null)
            return 0;

        int r, g, b, a, count;
        r = g = b = a = count = 0;

        for(int x=0; x< 3 ; x++)
        {
            for(int y=0; y < 3; y++)
            {
                // only inspect corners and edge midpoints
                if (x==0 || x==2 || y==0 || y==2)
                {
                    // Example: Width 100 gives x positions 0, 49 and 99 for grid columns 0, 1 and
                    // 2.
                    int calcX = (Width-1) * x / 2;
                    int calcY = (Height-1) * y / 2;

                    int colour = bitmap.getPixel(calcX, calcY);

                    r += (colour >> 16) & 0xFF;
                    g += (colour >> 8) & 0xFF;
                    b += (colour) & 0xFF;
                    a += (colour >> 24) & 0xFF;

                    count ++;
                }
            }
        }

        // count is always 8 here, so each channel is the integer mean of eight samples.
        return Color.argb( a/count, r/count, g/count, b/count);
    }

    public void LogError(String error)
    {
        synchronized (this)
        {
            // Example: logging "a" then "b" leaves "^a^b".
            javaErrors.append("^").append(error);
        }
    }

    public String ReadErrors()
    {
        synchronized (this)
        {
            // Copies and then clears, so each error is returned by exactly one call.
            String result = new String(javaErrors);
            javaErrors.setLength(0);

            return result;
        }
    }

}
