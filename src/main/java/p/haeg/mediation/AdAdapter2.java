/*
 * Supplies default AdTypeProvider answers for subclasses: no ad is ever reported available, the
 * provider is always enabled, and the content type is UNKNOWN unless overridden.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AdAdapter2 implements AdTypeProvider {

    @Override
    public boolean onAdContent(@Nullable AdContent mediatedAdObject) {
        return false;
    }

    @Override
    public boolean shouldMonitor() {
        return true;
    }

    @NotNull
    @Override
    public AdContentType getWatchState() {
        return AdContentType.UNKNOWN;
    }
}
