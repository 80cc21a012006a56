/* Stand-in for Google Mobile Ads' AppLovin mediation adapter (an AAR no reachable registry serves); the code only names the class. */
package com.google.ads.mediation.applovin;

public class AppLovinMediationAdapter {
}
