// Stand-in for Moloco's touch position on an ad (no reachable registry serves the SDK).
package com.moloco.sdk.xenoss.sdkdevkit.android.core.services.adinteraction.model;

public class TouchPosition {
    private final float x;
    private final float y;

    public TouchPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
