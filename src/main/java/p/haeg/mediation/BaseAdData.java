package p.haeg.mediation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `BaseAdData` is an abstract base class for handling ad content (`AdDataHolder<T>`).
 * It provides default implementations and abstract methods for subclasses that manage
 * ad-related data, such as the markup type, content type, version and identifiers.
 *
 * @param <T> The type of data held by the ad.
 */
public abstract class BaseAdData<T> implements AdDataHolder<T> {
    /**
     * Gets the markup type of the ad.
     *
     * @return The markup type, `AdMarkupType2.UNKNOWN` by default.
     */
    @NotNull
    public AdMarkupType2 getState() {
        return AdMarkupType2.UNKNOWN;
    }

    /**
     * Gets the content type of the ad.
     *
     * @return The content type, `AdContentType.UNKNOWN` by default.
     */
    @NotNull
    public AdContentType getType() {
        return AdContentType.UNKNOWN;
    }

    /**
     * Gets the version of the ad. Implemented by subclasses.
     *
     * @return The version of the ad as a `String`.
     */
    @NotNull
    abstract public String getVersion();

    /**
     * Gets the ad format type of the ad's data.
     *
     * @return The format type, or `null` by default.
     */
    @Nullable
    public AdFormatType getJsonConfig() {
        return null;
    }

    /**
     * Gets the placement identifier for the ad.
     *
     * @return The placement ID as a `String`, or `null` by default.
     */
    @Nullable
    public String getPlacement() {
        return null;
    }

    /**
     * Gets the custom ad ID.
     *
     * @param adObject The ad object.
     * @return The custom ad ID, or `null` by default.
     */
    @Nullable
    public String getCustomId(@Nullable Object adObject) {
        return null;
    }

    /**
     * Gets the session ID for the ad.
     *
     * @return The session ID as a `String`, or `null` by default.
     */
    @Nullable
    public String getSessionId() {
        return null;
    }

    /**
     * Gets the ad ID.
     *
     * @return The ad ID as a `String`, or `null` by default.
     */
    @Nullable
    public String getAdId() {
        return null;
    }

    /**
     * Checks if the ad is ready.
     *
     * @return `false` by default.
     */
    public boolean isReady() {
        return false;
    }

    /**
     * Releases the ad. Implemented by subclasses.
     */
    public abstract void onDestroy();

    /**
     * Reloads the network config the data is read with; holders without one keep this no-op.
     */
    public void reloadConfig() {
    }
}
