package com.appharbr.sdk.engine.mediators.adcolony.interstitial;

/**
 * The handle an AdColony interstitial is registered with: AdColony hands its interstitial to the
 * listener only, so the SDK keeps this object as the ad.
 */
public class AdColonyInterstitialWrapper {
}
