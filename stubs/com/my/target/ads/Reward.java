// Stand-in for myTarget's reward (no reachable registry serves the SDK).
package com.my.target.ads;

public class Reward {
    public final String type;

    public Reward(String type) {
        this.type = type;
    }
}
