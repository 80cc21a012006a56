// Stand-in for Ogury's callback holder (no reachable registry serves the SDK).
package com.ogury.ed.internal;

import com.ogury.ed.OguryAdClickCallback;

/**
 * Only stores a listener and a click callback; nothing here calls either.
 */
public class CallbackHolder {
    private OptinVideoListener listener;
    private OguryAdClickCallback clickCallback;

    public OptinVideoListener getListener() {
        return listener;
    }

    public void setListener(OptinVideoListener listener) {
        this.listener = listener;
    }

    public OguryAdClickCallback getClickCallback() {
        return clickCallback;
    }

    public void setClickCallback(OguryAdClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }
}
