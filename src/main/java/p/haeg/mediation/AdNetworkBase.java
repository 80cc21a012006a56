/*
 * Gives AdLoadResult fixed defaults: it always reports loaded, an UNKNOWN content type, and no ad
 * ready, whatever ad is passed.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AdNetworkBase implements AdLoadResult {
    @Override
    public boolean isLoaded() {
        return true;
    }

    @NotNull
    @Override
    public AdType getConfig() {
        return AdType.UNKNOWN;
    }

    @Override
    public boolean isAdReadyFor(@Nullable AdContent ad) {
        return false;
    }
}
