/*
 * Stand-in for Google Play services' ProviderInstaller (an AAR no reachable registry serves).
 * The JVM's own security providers are already installed, so the listener hears
 * onProviderInstalled, posted to the main thread as the SDK does.
 */
package com.google.android.gms.security;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class ProviderInstaller {

    public static void installIfNeededAsync(Context context, ProviderInstallListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onProviderInstalled);
    }

    public interface ProviderInstallListener {

        void onProviderInstalled();

        void onProviderInstallFailed(int errorCode, Intent recoveryIntent);
    }
}
