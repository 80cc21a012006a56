// Stand-in for AppLovin MAX, which no reachable registry serves: only what the project calls.
package com.applovin.impl.mediation.ads;

import com.applovin.mediation.MaxAdViewAdListener;

// Holds the banner's listener; the project reads it by the field name "adListener".
public class MaxAdViewImpl {
    public MaxAdViewAdListener adListener;
}
