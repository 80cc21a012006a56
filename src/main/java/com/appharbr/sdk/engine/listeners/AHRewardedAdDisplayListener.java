package com.appharbr.sdk.engine.listeners;

import android.app.Activity;
import android.app.Dialog;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;

/** The app's listener for the display of rewarded ads: told on the main thread which activity or dialog shows one. */
public interface AHRewardedAdDisplayListener {
    void onRewardedAdDisplayedByActivity(@NonNull Activity activity, @NonNull AdSdk adSdk, @NonNull String placementId);

    void onRewardedAdDisplayedByDialog(@NonNull Dialog dialog, @NonNull AdSdk adSdk, @NonNull String placementId);
}
