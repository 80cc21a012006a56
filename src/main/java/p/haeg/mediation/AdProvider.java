/*
 * Factory contract that builds an AdAdapterListener from AdNetworkParams, or returns null when
 * none is produced.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdProvider {

    @Nullable AdAdapterListener create(@NotNull final AdNetworkParams adNetworkParams);

}
