package com.appharbr.sdk.adapter;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;

import java.util.Map;

import p.haeg.mediation.AdapterVersionInfo;

/**
 * Tells the app which integrated ad network adapters have a version outside the supported range.
 */
public interface AdapterMismatchListener {
    void onAdapterMismatchDone(@NonNull Map<AdSdk, AdapterVersionInfo> mismatchedNetworks);
}
