package p.haeg.mediation;

import org.jetbrains.annotations.NotNull;

/**
 * Callback that receives the resulting `AdContent`.
 */
public interface DataEnricherCallback {

    /**
     * Invoked with the resulting `AdContent`.
     *
     * @param adData The resulting `AdContent` object.
     */
    void onResult(@NotNull AdContent adData);
}
