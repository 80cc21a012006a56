/* Stand-in for Google Mobile Ads' OnUserEarnedRewardListener (an AAR no reachable registry serves). */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {

    void onUserEarnedReward(RewardItem reward);
}
