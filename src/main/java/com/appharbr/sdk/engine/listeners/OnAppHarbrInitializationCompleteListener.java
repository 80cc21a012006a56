package com.appharbr.sdk.engine.listeners;

/** The app's listener for the SDK's initialisation: told once the first configuration has loaded. */
public interface OnAppHarbrInitializationCompleteListener {
    void onSuccess();
}
