/*
 * Lets an ad-load result report its ad format type, which may be null.
 */
package p.haeg.mediation;

import androidx.annotation.Nullable;

public interface AdTypeProvider extends AdLoadResult {
    @Nullable
    AdFormatType getAdType();
}
