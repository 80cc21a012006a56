/* Stand-in for Google Play services' GooglePlayServicesRepairableException (an AAR no reachable registry serves). */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
