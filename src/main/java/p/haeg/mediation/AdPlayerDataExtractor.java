package p.haeg.mediation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Singleton holding the player parameters used for player data extraction.
 */
public final class AdPlayerDataExtractor extends SdkTestLogger {

    /**
     * Represents the data associated with a PlayerParams object.
     */
    @Nullable
    public static volatile PlayerParams playerData;

    /**
     * Single instance of the AdPlayerDataExtractor class.
     */
    @NotNull
    public static final AdPlayerDataExtractor INSTANCE = new AdPlayerDataExtractor();

    /**
     * Logs an error if player data is still set when the player data was never reported as ready.
     */
    public final synchronized void onPlayerDataTimeout() {
        if (playerData != null) {
            INSTANCE.logError("ON_AD_PLAYER_DATA_READY did not happened at all, so couldn't extract even object for player extraction!");
        }
    }
}
