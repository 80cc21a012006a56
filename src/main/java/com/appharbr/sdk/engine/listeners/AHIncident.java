package com.appharbr.sdk.engine.listeners;

import androidx.annotation.NonNull;

/** Optional capability of the global listener: every incident, blocked or only reported. */
public interface AHIncident extends AHListener {
    void onAdIncident(@NonNull AdIncidentInfo incidentInfo);
}
