package com.appharbr.sdk.engine.listeners;

import androidx.annotation.NonNull;

/** The app's global listener: told when an ad is blocked. */
public interface AHListener {
    void onAdBlocked(@NonNull AdIncidentInfo incidentInfo);
}
