/*
 * Wraps an optional adapter listener and exposes it, its ad parameters and its ad view through the
 * AdapterBase2 hooks. The parameters are fixed at construction and fall back to a freshly created
 * set when the listener is null or reports none, so getAdNetworkParams never returns null.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AdContextHolder extends AdapterBase2 {

    @Nullable
    public AdAdapterListener adInstance;

    @NotNull
    public final AdNetworkParams adContext;

    public AdContextHolder(@Nullable AdAdapterListener adapterListenerRef) {
        adInstance = adapterListenerRef;
        AdNetworkParams extract = adapterListenerRef != null ? adapterListenerRef.getAdInfo() : null;
        if (extract == null) {
            extract = AdNetworkParams.create();
        }
        this.adContext = extract;
    }

    @Override
    public @Nullable AdAdapterListener createListener() {
        return adInstance;
    }

    @Override
    public @Nullable Object createAdObject() {
        // Re-reads getAdInfo on each call instead of using adContext, so this can return null even
        // though adContext is always set.
        AdAdapterListener adInstanceLocal = adInstance;
        if (adInstanceLocal != null) {
            AdNetworkParams adContext = adInstanceLocal.getAdInfo();
            if (adContext != null) {
                return adContext.getAdView();
            }
        }
        return null;
    }

    @Override
    public @NotNull AdNetworkParams getAdNetworkParams() {
        return adContext;
    }

    @Override
    public @Nullable AdResult3 createHelper() {
        return null;
    }
}
