/*
 * Gives AdLoadResult fixed defaults: it always reports loaded, an UNKNOWN content type, and no ad
 * ready, whatever ad is passed.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AdNetworkBase implements AdLoadResult {
    @Override
    public boolean shouldMonitor() {
        return true;
    }

    @NotNull
    @Override
    public AdContentType getWatchState() {
        return AdContentType.UNKNOWN;
    }

    @Override
    public boolean onAdContent(@Nullable AdContent ad) {
        return false;
    }
}
