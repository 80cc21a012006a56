/*
 * Holds an ad's width and height, taken from the configured sizes for its format and the current
 * screen orientation. The format-only constructor decides which configured size is the width: in
 * portrait the primary size is the width and the secondary size the height, and in landscape they
 * swap. The override constructors run that lookup first, then replace a dimension only with a
 * positive value, so zero or negative inputs keep the configured size. The width/height-only
 * constructor skips the configuration entirely.
 */
package p.haeg.mediation;

import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * Utility class to determine the size of an ad format based on the device orientation.
 * It provides methods to get the size of an ad based on the device's orientation using the
 * `AdFormat` defined unit size. If the `AppHarbr` context is not set,
 * it returns a zero size.
 */
public class AdSize {

    public int width;
    public int height;

    /**
     * Constructor to initialize the ad size based on the provided `AdFormat`.
     * This method checks the device's orientation and determines if the ad size
     * should be based on the primary or secondary size for width and height.
     *
     * @param adFormat The ad format (e.g., banner, interstitial) for which the size is required.
     */
    public AdSize(AdFormat adFormat) {
        // Return a default size of 0x0 if the context is not set in AppHarbr.
        if (AppHarbr.getContext() == null) {
            // With no context both dimensions stay zero, though the override constructors can
            // still replace them with positive values.
            height = width = 0;
            return;
        }

        // Determine orientation size and update width and height accordingly.
        int orientation = AppHarbr.getContext().getResources().getConfiguration().orientation;

        // Configuration.ORIENTATION_LANDSCAPE is 2, so portrait (1) and undefined (0) both take
        // this branch. For example, primary 320 and secondary 50 give 320x50 in portrait and
        // 50x320 in landscape.
        if (orientation < Configuration.ORIENTATION_LANDSCAPE) {
            width = AdConfigManager.getInstance().getDataCollector().getWidth(adFormat);
            height = AdConfigManager.getInstance().getDataCollector().getHeight(adFormat);
        } else {
            width = AdConfigManager.getInstance().getDataCollector().getHeight(adFormat);
            height = AdConfigManager.getInstance().getDataCollector().getWidth(adFormat);
        }
    }

    /**
     * Constructor to set the ad size using two `Object` parameters for width and height.
     * This method initializes the ad size based on `AdFormat` and then overrides
     * the width and height if valid integer values are provided.
     *
     * @param adFormat The ad format (e.g., banner, interstitial) for which the size is required.
     * @param width    The width of the ad as an object (can be `null`).
     * @param height   The height of the ad as an object (can be `null`).
     */
    public AdSize(@NonNull AdFormat adFormat, @Nullable Object width, @Nullable Object height) {
        // Runs the orientation lookup first, so any dimension that is not overridden keeps its
        // configured value.
        this(adFormat);
        // Prioritize provided values over AppHarbr size.
        try {
            // Both arguments must be Integer for either to apply, so a Long in either one leaves
            // both dimensions as configured. After that each value is checked on its own: width
            // 300 with height 0 gives width 300 and the configured height.
            if (width instanceof Integer && height instanceof Integer) {
                int intWidth = (Integer) width;
                if (intWidth > 0) {
                    this.width = intWidth;
                }
                int intHeight = (Integer) height;
                if (intHeight > 0) {
                    this.height = intHeight;
                }
            }
        } catch (ClassCastException e) {
            Logger2.log(e);
        }
    }

    /**
     * Constructor to initialize the ad size based on the provided `AdFormat` and width/height integers.
     * This method initializes the ad size based on `AdFormat` and then overrides the width and height
     * if valid integer values are provided.
     *
     * @param adFormat The ad format (e.g., banner, interstitial) for which the size is required.
     * @param width    The width of the ad (can be `null`).
     * @param height   The height of the ad (can be `null`).
     */
    public AdSize(@NonNull AdFormat adFormat, @Nullable Integer width, @Nullable Integer height) {
        this(adFormat);
        // Prioritize provided values over AppHarbr size.
        if (width != null && width > 0) {
            this.width = width;
        }
        if (height != null && height > 0) {
            this.height = height;
        }
    }

    /**
     * Constructor to directly set the ad size using `Integer` width and height.
     * This constructor does not rely on `AdFormat` and directly initializes
     * the ad size using the provided width and height values.
     */
    public AdSize(@Nullable Integer width, @Nullable Integer height) {
        // Unlike the other constructors, there is no positivity check here: a negative value is
        // stored as given, and only null becomes 0.
        this.width = width != null ? width : 0;
        this.height = height != null ? height : 0;
    }

    /**
     * Retrieves the height of the ad.
     *
     * @return The height of the ad.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Retrieves the width of the ad.
     *
     * @return The width of the ad.
     */
    public int getWidth() {
        return width;
    }

}
