package com.zenmetra.webview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Vector;

/**
 * Contains static scripts that can be called from unity
 */
public class ZenmetraWebUtils
{
    // holds allocated bitmaps so their memory stays in use
    public static Vector<Bitmap> memoryFill = new Vector<Bitmap>();

    /**
     * Send the WebView user agent string to the given Unity callback
     */
    public static void RequestUserAgent(final String gameObjectName, final String callbackMethod)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    ZenmetraWebView webView = new ZenmetraWebView(UnityPlayer.currentActivity);
                    String userAgent = webView.getSettings().getUserAgentString();
                    webView.destroy();
                    UnityPlayer.UnitySendMessage(gameObjectName, callbackMethod,  userAgent);
                }
                catch( Exception ex)
                {
                    Log.e("Unity", "error requesting user agent : " + ex.getMessage());
                }
            }
        });
    }

    /**
     * Allocate a bitmap and keep a reference to it so the memory stays in use
     * @param squareSize - width and height of the bitmap in pixels
     */
    public static void AllocateBitmapMemory(int squareSize)
    {
        Bitmap bitmap = Bitmap.createBitmap(squareSize, squareSize, Bitmap.Config.ARGB_8888);
        memoryFill.add( bitmap);
    }

    /**
     * Get current Android media volume level
     * @return - the percent volume level
     */
    public static int GetCurrentVolume()
    {
        AudioManager leftRight = (AudioManager) UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);

        int current = leftRight.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = leftRight.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        if (max>0)
            return current * 100/max;

        return 0;
    }

    /**
     * Read the IAB TCF consent string from the default shared preferences
     */
    public static String GetConsentString() {

        String result = null;

            // get the consent string value
            result = GetSharedPreferences().getString("IABTCF_TCString", null);

        return result;
    }

    /**
     * Get the default shared preferences of the application
     */
    public static SharedPreferences GetSharedPreferences()
    {
        Context applicationContext = UnityPlayer.currentActivity.getApplicationContext();

        return UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences(
                applicationContext.getPackageName() + "_preferences", 0);
    }}
