/* Stand-in for Google Mobile Ads' CustomEventAdapter (an AAR no reachable registry serves); the code only names the class. */
package com.google.android.gms.ads.mediation.customevent;

public class CustomEventAdapter {
}
