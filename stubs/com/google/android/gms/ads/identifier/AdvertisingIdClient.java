/*
 * Stand-in for Google Play services' AdvertisingIdClient (an AAR no reachable registry serves).
 * Host hook: AdvertisingIdClient.deviceInfo = new AdvertisingIdClient.Info(id, limitAdTracking)
 * is the advertising id the device's Play services hold; while it is null the device has no
 * Play services and getAdvertisingIdInfo throws GooglePlayServicesNotAvailableException.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {

    public static volatile Info deviceInfo;

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        Info info = deviceInfo;
        if (info == null) {
            throw new GooglePlayServicesNotAvailableException("Google Play services is not available on this device");
        }
        return info;
    }

    public static final class Info {

        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
