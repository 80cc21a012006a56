// Stand-in for Moloco's internal logger (no reachable registry serves the SDK): writes to the Android log.
package com.moloco.sdk.internal;

import android.util.Log;

public final class MolocoLogger {
    private MolocoLogger() {
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
