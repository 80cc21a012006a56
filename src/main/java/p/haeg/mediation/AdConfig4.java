package p.haeg.mediation;

import org.jetbrains.annotations.NotNull;

/**
 * Handles ad content and passes the result to a callback.
 */
public interface AdConfig4 {

    /**
     * Handles the provided `AdContent` and reports the result through the provided `DataEnricherCallback`.
     *
     * @param adData   The `AdContent` object to handle.
     * @param callback The callback that receives the resulting `AdContent`.
     */
    void onResult(@NotNull AdContent adData, @NotNull DataEnricherCallback callback);
}
