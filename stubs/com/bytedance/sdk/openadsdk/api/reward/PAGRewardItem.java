// Stand-in for Pangle's reward item (no reachable registry serves the SDK).
package com.bytedance.sdk.openadsdk.api.reward;

public class PAGRewardItem {
    public final int rewardAmount;
    public final String rewardName;

    public PAGRewardItem(int rewardAmount, String rewardName) {
        this.rewardAmount = rewardAmount;
        this.rewardName = rewardName;
    }
}
