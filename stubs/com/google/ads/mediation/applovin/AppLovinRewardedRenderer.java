/*
 * Stand-in for Google Mobile Ads' AppLovin rewarded renderer (an AAR no reachable registry serves).
 * It keeps the rewarded ads it renders by AppLovin zone id; the host puts them in adsByZoneId.
 */
package com.google.ads.mediation.applovin;

import java.util.HashMap;
import java.util.Map;

public class AppLovinRewardedRenderer {

    public final Map<String, Object> adsByZoneId = new HashMap<>();
}
