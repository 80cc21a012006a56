/*
 * Adds readiness, a nullable network name and destruction to AdProvider.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;

public interface AdStatus extends AdProvider {

    boolean isReady();
    @Nullable
    String getNetworkName();

    void destroy();
}
