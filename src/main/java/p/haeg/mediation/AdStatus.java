package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;

public interface AdStatus extends AdFactory2 {

    boolean isReady();
    @Nullable
    String getNetworkName();

    void destroy();
}
