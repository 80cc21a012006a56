package p.haeg.mediation;

import com.appharbr.sdk.engine.AdBlockReason;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BlockReasonFilter {
    @NotNull
    public static final BlockReasonFilter INSTANCE = new BlockReasonFilter();

    // True only when the single reason given is a forced close of the ad
    public final boolean isBlocking(@Nullable AdBlockReason[] reasons) {
        return reasons != null
                && reasons.length == 1
                && reasons[0] == AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD;
    }
}
