package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The `AdConfigHolder3` interface provides access to player-related configurations for ads.
 */
public interface AdConfigHolder3 {

    /**
     * Retrieves the current player settings.
     *
     * @return The current Prebid settings encapsulated in an `AdConfigBody` object.
     */
    @NotNull
    AdConfigBody getPrebidConfig();

    /**
     * Retrieves the player configuration for the given ad markup type and configuration owner.
     *
     * @param adMarkupType The `AdMarkupType2` of the ad content.
     * @param ownerType    The `PlayerConfigOwner` of the configuration.
     * @return The `RefPlayerConfigBase` for the player, or `null` if there is none.
     */
    @Nullable
    RefPlayerConfigBase getPlayerConfig(@NotNull AdMarkupType2 adMarkupType, @NotNull PlayerConfigOwner ownerType);
}
