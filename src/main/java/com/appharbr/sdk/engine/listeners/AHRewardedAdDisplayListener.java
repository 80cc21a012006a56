package com.appharbr.sdk.engine.listeners;

/** The app's listener for the display of rewarded ads; the SDK only holds it. */
public interface AHRewardedAdDisplayListener {
}
