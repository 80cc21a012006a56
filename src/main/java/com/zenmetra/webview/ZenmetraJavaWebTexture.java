/*
 * Keeps a fixed-size ARGB bitmap that mirrors the frames of a ZenmetraWebBitmap and hands each new
 * frame on, either into an OpenGL texture through copybitmap or out as raw bytes through GetData.
 * Unless the border mode is none, the source frame is drawn centred onto a background-filled
 * bitmap of the texture's size. In calculated mode that background is taken once from the source.
 * Both copy paths set the source's locked flag while reading and compare frame numbers, so they
 * skip work until the source has a newer frame. Errors are gathered in a buffer that ReadErrors
 * drains.
 */
package com.zenmetra.webview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import androidx.annotation.RequiresApi;

import com.unity3d.player.UnityPlayer;

import java.nio.ByteBuffer;

public class ZenmetraJavaWebTexture {


    /**
     * The constructor tests BorderMode against the literal 0, which is this coloured mode.
     */
    final int BORDERMODE_COLOURED = 0;
    final int BORDERMODE_CALCULATED = 1;
    final int BORDERMODE_NONE = 2;
     
     

    Bitmap bitmap = null;
    public boolean bitmapCopied = false;
    Paint bitmapPaint;
    public int framesCopied = 0;

    public long TexturePtr;
    int Width;
    int Height;
    int backgroundColour;
    int BorderMode;
    int adjustedOffsetX;
    int adjustedOffsetY;
    /**
     * Starts at -1 so that any source frame number of 0 or more counts as newer and the first
     * frame gets copied.
     */
    int FrameNumber = -1;
    boolean BorderCalculated=false;
    public boolean ErroredOut=false;
    boolean locked;
    StringBuilder javaErrors = new StringBuilder();
    public boolean IsVulkan = false;
    
    ZenmetraWebBitmap WebBitmap = null;

    public ZenmetraJavaWebTexture(ZenmetraWebBitmap webBitmap,int width, int height, long texturePtr, int borderMode, String BackgroundColour,boolean isVulkan) {

        try {
            System.loadLibrary("ZenmetraAndroidWebPlugin");

        } catch (Exception ex) {
            LogError("Error loading native library: " + ex.getMessage());
        }

        this.TexturePtr = texturePtr;
        this.Width = width;
        this.Height = height;
        this.BorderMode = borderMode;
        if (BorderMode!=BORDERMODE_NONE) {
            // Centring offsets: a 1024-wide texture with an 800-wide page gives (1024-800)/2 = 112
            // pixels of margin on the left. A larger page gives a negative offset and the drawing
            // is clipped.
            this.adjustedOffsetX = (width - webBitmap.Width)/2;
            this.adjustedOffsetY  = (height - webBitmap.Height)/2;

        }
        WebBitmap = webBitmap;

        // Only coloured mode parses a colour; otherwise backgroundColour keeps its default 0, a
        // fully transparent erase, until calculated mode replaces it.
        if (BorderMode == 0)
        {
            int alpha = 255;
            int red = 255;
            int green = 255;
            int blue = 255;
                try{
                    // Expects "r,g,b" or "r,g,b,a" in decimal. Fewer than three parts keeps opaque
                    // white. If parsing fails partway, earlier values stay, so "10,x,5" leaves red
                    // 10 and green and blue 255.
                    if (BackgroundColour!=null && BackgroundColour.length() > 0) {

                        String[] colourRGB = BackgroundColour.split(",");

                        if (colourRGB.length < 3) {
                        } else {
                            red = Integer.parseInt(colourRGB[0]);
                            green = Integer.parseInt(colourRGB[1]);
                            blue = Integer.parseInt(colourRGB[2]);

                            if (colourRGB.length >= 4) {
                                alpha = Integer.parseInt(colourRGB[3]);
                            }
                        }
                    }
                }
                catch (Exception ex){
                    LogError("Error parsing colour string in webtexture constructor: "+ex.getMessage());
                }
                backgroundColour = Color.argb(alpha, red, green, blue);

        }

        // Sized to the texture, so texSubImage2D and GetData always see the full width by height.
        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.bitmap.eraseColor(this.backgroundColour);
        this.bitmapPaint = new Paint();
        this.bitmapPaint.setAntiAlias(true);
        this.bitmapPaint.setFilterBitmap(true);

        IsVulkan = isVulkan;

    }
    

    @RequiresApi(api = 19)
    public void copybitmap() {
        ZenmetraWebBitmap held = null;
        try
        {
            // Copies only when the source exists, no other reader holds its flag, its frame is
            // newer and its content has loaded.
            if (WebBitmap!=null && WebBitmap.bitmap!=null && !WebBitmap.locked && !UpToDate() && WebBitmap.contentHasLoaded) {
                WebBitmap.locked = true;
                held = WebBitmap;
                // The background is computed once from the first loaded frame, and the whole
                // bitmap is erased so the margins take it; later frames overwrite only the centre.
                if (BorderMode == BORDERMODE_CALCULATED && !BorderCalculated) {
                    backgroundColour = WebBitmap.CalculateBackgroundColour();
                    bitmap.eraseColor(backgroundColour);
                    BorderCalculated = true;
                }
                Bitmap bmp = WebBitmap.bitmap;
                if (BorderMode != BORDERMODE_NONE) {
                    Canvas canvas = new Canvas(this.bitmap);
                    canvas.drawBitmap(WebBitmap.bitmap, this.adjustedOffsetX, this.adjustedOffsetY, bitmapPaint);
                    bmp = this.bitmap;
                }

                // Needs a current GL context on the calling thread; TexturePtr is used as the GL
                // texture name.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, (int) this.TexturePtr);
                synchronized(this) {
                    try {
                        if (bmp != null && !bmp.isRecycled()) {
                            // Updates the existing texture storage from offset 0,0, so the texture
                            // must already be at least as large as bmp.
                            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bmp);
                        }
                    } catch (Exception ex) {
                        LogError("Error in copy bitmap to opengl " + ex.getMessage());
                    }
                }
                WebBitmap.locked = false;
                bitmapCopied = true;
                framesCopied++;
                FrameNumber = WebBitmap.FrameNumber;

            }
        }
        catch (Exception ex)
        {
            // Releases the flag if an exception skipped the normal release; held is set only after
            // the flag is taken, so an earlier failure leaves another reader's flag alone.
            if (held != null) held.locked = false;
            LogError("Error in copy bitmap "+ex.getMessage());
        }
    }

    
    /**
     * Mirrors copybitmap but returns the pixels instead, or null when nothing is new. A 1024x512
     * ARGB_8888 bitmap yields 2,097,152 bytes. framesCopied is not incremented here.
     */
    public byte[] GetData() {
        if (WebBitmap!=null && WebBitmap.bitmap!=null && !WebBitmap.locked && !UpToDate() && WebBitmap.contentHasLoaded) {
            WebBitmap.locked = true;
            if (BorderMode == BORDERMODE_CALCULATED && !BorderCalculated) {
                backgroundColour = WebBitmap.CalculateBackgroundColour();
                bitmap.eraseColor(backgroundColour);
                BorderCalculated = true;
            }
            Bitmap bmp = WebBitmap.bitmap;
            if (BorderMode!=BORDERMODE_NONE) {
                Canvas canvas = new Canvas(this.bitmap);
                canvas.drawBitmap(WebBitmap.bitmap, this.adjustedOffsetX, this.adjustedOffsetY, bitmapPaint);
                bmp = this.bitmap;
            }

            byte[] data = null;
            synchronized(this) {
                try {
                    if (bmp != null && !bmp.isRecycled()) {

                        ByteBuffer byteBuffer = ByteBuffer.allocate( bmp.getByteCount());
                        bmp.copyPixelsToBuffer(byteBuffer);
                        data= byteBuffer.array();
                    }
                } catch (Exception ex) {
                    LogError("Error in copy bitmap to vulkan " + ex.getMessage());
                }
            }
            WebBitmap.locked = false;
            bitmapCopied = true;
            FrameNumber = WebBitmap.FrameNumber;
            return data;
        }
        return null;
    }
    
    public String GetMinorError(){
        return WebBitmap.webView.webViewClient.minorError;
    }

    public void destroy() {
        // Runs later on the UI thread; once it has run, both copy paths see a null WebBitmap and
        // skip.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (WebBitmap!=null) {
                    synchronized (this) {
                        WebBitmap = null;
                    }
                }

                if (bitmap!=null){
                    synchronized (this) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                }
            }
        });
    }

    public void calculateHash(){
        WebBitmap.calculateHash();
    }

    public void LogError(String str){
        synchronized(this) {
            // Each entry is prefixed with '^', so two errors read back as "^first^second".
            javaErrors.append("^").append(str);
        }
    }

    public String ReadErrors(){
        synchronized(this) {
            String str = new String(javaErrors);
            // Clearing after reading means each message is returned only once.
            javaErrors.setLength(0);
            return str;
        }
    }

    public boolean UpToDate() {
        // Needs a non-null WebBitmap; true while the last copied frame number is at least the
        // source's.
        return FrameNumber >=WebBitmap.FrameNumber;
    }
}
