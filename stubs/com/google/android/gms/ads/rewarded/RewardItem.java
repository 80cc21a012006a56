/* Stand-in for Google Mobile Ads' RewardItem (an AAR no reachable registry serves); the code only passes it on. */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
