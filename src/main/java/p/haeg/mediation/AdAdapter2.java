/*
 * Supplies default AdTypeProvider answers for subclasses: no ad is ever reported available, the
 * provider is always enabled, and the content type is UNKNOWN unless overridden.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AdAdapter2 implements AdTypeProvider {

    @Override
    public boolean isAdAvailable(@Nullable AdContent mediatedAdObject) {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @NotNull
    @Override
    public AdType getAdContentType() {
        return AdType.UNKNOWN;
    }
}
