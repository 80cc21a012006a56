/*
 * Fetches the device advertising ID on a background task and hands it to a Unity object, named by
 * the caller, through UnitySendMessage with the "GotAdvertisingID" method. The ID is sent only
 * when limit-ad-tracking is off, and each failure path only logs a warning, so in those cases the
 * caller never gets a message.
 */
package com.zenmetra.webview;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class ZenmetraAdvertiserWrapper {

    public static void determineAdvertisingInfo(final String zenmetraManagerName) {
        // AsyncTask.execute is used because getAdvertisingIdInfo blocks and may not be called on
        // the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // UnityPlayer.currentActivity must be non-null by the time this task runs.
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity.getApplicationContext());
                    if (!idInfo.isLimitAdTrackingEnabled()) {
                        String advertId = idInfo.getId();
                        UnityPlayer.UnitySendMessage(zenmetraManagerName, "GotAdvertisingID", advertId);
                    }
                } catch (IOException e) {
                    Log.w("Unity", "Failed to get advertising id : " + e.getMessage());
                } catch (GooglePlayServicesNotAvailableException e) {
                    Log.w("Unity", "Failed to get advertising id : " + e.getMessage());
                } catch (GooglePlayServicesRepairableException e) {
                    Log.w("Unity", "Failed to get advertising id : " + e.getMessage());
                } catch (NoClassDefFoundError e) {
                    Log.w("Unity", "Failed to get advertising id : " + e.getMessage());
                }
            }
        });

    }

}
