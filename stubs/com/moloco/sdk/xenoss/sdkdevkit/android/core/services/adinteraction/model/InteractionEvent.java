// Stand-in for Moloco's ad interaction event (no reachable registry serves the SDK); ButtonKind has
// exactly the constants the project's exhaustive mapper (UserIntentMapper.kt) names.
package com.moloco.sdk.xenoss.sdkdevkit.android.core.services.adinteraction.model;

public final class InteractionEvent {
    private InteractionEvent() {
    }

    public enum ButtonKind {
        NONE,
        CLOSE,
        SKIP,
        SKIP_DEC,
        MUTE,
        UNMUTE,
        CTA,
        REPLAY
    }
}
