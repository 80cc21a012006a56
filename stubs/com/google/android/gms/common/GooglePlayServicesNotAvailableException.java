/* Stand-in for Google Play services' GooglePlayServicesNotAvailableException (an AAR no reachable registry serves). */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException(String message) {
        super(message);
    }
}
