// Stand-in for Moloco's screen metrics in dp (no reachable registry serves the SDK).
package com.moloco.sdk.internal.services;

public class ScreenMetrics {
    private final int width;
    private final int height;

    public ScreenMetrics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
