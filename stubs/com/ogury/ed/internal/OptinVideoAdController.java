// Stand-in for Ogury's opt-in video controller (no reachable registry serves the SDK).
// Host hooks: load() asks for an ad; hostLoad(creative) answers it: keeps the creative in `creative`,
// marks the ad loaded and calls onAdLoaded (an empty creative: onAdError). show() shows a loaded ad
// (onAdDisplayed; not loaded: onAdError); hostClick/hostClose call onAdClicked / onAdRewarded+onAdClosed.
package com.ogury.ed.internal;

import android.content.Context;
import io.presage.common.AdConfig;
import io.presage.interstitial.optinvideo.OptinVideoCallbackAdapter;
import java.util.function.Consumer;

public class OptinVideoAdController {
    /** Error codes given to onAdError. */
    public static final int NO_AD = 1;
    public static final int NOT_LOADED = 2;

    public static class AdState {
        private final boolean loaded;

        public AdState(boolean loaded) {
            this.loaded = loaded;
        }

        public boolean getLoaded() {
            return loaded;
        }
    }

    public final Context context;
    public final AdConfig adConfig;
    public final AdFormat adFormat;
    public String creative;
    private AdState adState;
    private OptinVideoListener listener;
    private OptinVideoCallbackAdapter callbackAdapter;

    public OptinVideoAdController(Context context, AdConfig adConfig, AdFormat adFormat) {
        this.context = context;
        this.adConfig = adConfig;
        this.adFormat = adFormat;
    }

    public AdState getAdState() {
        return adState;
    }

    public OptinVideoCallbackAdapter getCallbackAdapter() {
        return callbackAdapter;
    }

    public void setCallbackAdapter(OptinVideoCallbackAdapter callbackAdapter) {
        this.callbackAdapter = callbackAdapter;
    }

    public void attachListener(OptinVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        adState = new AdState(false);
    }

    public void show() {
        if (adState == null || !adState.getLoaded()) {
            notifyListener(l -> l.onAdError(NOT_LOADED));
            return;
        }
        notifyListener(OptinVideoListener::onAdDisplayed);
    }

    public void hostLoad(String creative) {
        if (creative == null || creative.isEmpty()) {
            notifyListener(l -> l.onAdError(NO_AD));
            return;
        }
        this.creative = creative;
        adState = new AdState(true);
        notifyListener(OptinVideoListener::onAdLoaded);
    }

    public void hostClick() {
        notifyListener(OptinVideoListener::onAdClicked);
    }

    public void hostClose() {
        adState = null;
        if (callbackAdapter != null) {
            callbackAdapter.onAdRewarded();
        }
        notifyListener(OptinVideoListener::onAdClosed);
    }

    // The listener may be detached (null).
    private void notifyListener(Consumer<OptinVideoListener> event) {
        if (listener != null) {
            event.accept(listener);
        }
    }
}
