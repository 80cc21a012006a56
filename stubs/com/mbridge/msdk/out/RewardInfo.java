// Stand-in for Mintegral's reward info given when a video ad closes (no reachable registry serves the SDK).
package com.mbridge.msdk.out;

public class RewardInfo {
    public final boolean completeView;

    public RewardInfo(boolean completeView) {
        this.completeView = completeView;
    }
}
