// Stand-in for Yandex's reward (no reachable registry serves the SDK).
package com.yandex.mobile.ads.rewarded;

public interface Reward {
    int getAmount();

    String getType();
}
