/*
 * Finds a Chartboost Ad instance inside a source object by reflection, or returns null when the Ad
 * class is not present; a null depth is treated as 0.
 */
package p.haeg.mediation;

import com.chartboost.sdk.ads.Ad;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChartboostAdDataResolver {

    @NotNull
    public static final ChartboostAdDataResolver INSTANCE = new ChartboostAdDataResolver();

    @Nullable
    public final Object getAd(@Nullable Object source, @Nullable Integer depth) {
        if (!AdUtils.isClassPresentCached("com.chartboost.sdk.ads.Ad")) {
            return null;
        }

        return ReflectionUtils.findFieldByKey(AdObjectType.CHARTBOOST_FULL_SCREEN_AD, Ad.class, source, depth != null ? depth : 0);
    }
}
