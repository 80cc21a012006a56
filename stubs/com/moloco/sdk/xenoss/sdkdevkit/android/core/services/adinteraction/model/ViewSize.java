// Stand-in for Moloco's ad view size (no reachable registry serves the SDK).
package com.moloco.sdk.xenoss.sdkdevkit.android.core.services.adinteraction.model;

public class ViewSize {
    private final int width;
    private final int height;

    public ViewSize(int width, int height) {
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
