/* Stand-in for Google Mobile Ads' Mintegral mediation rewarded ad (an AAR no reachable registry serves); the code only names the class. */
package com.google.ads.mediation.mintegral.mediation;

public class MintegralRewardedAd {
}
