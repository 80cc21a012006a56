/*
 * Builds a new AmazonBannerAdapter from the given parameters on every call, so it never returns
 * null.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AdProviderFactory implements AdProvider {

    @Override
    @Nullable
    public AdAdapterListener create(@NonNull AdNetworkParams context) {
        return new AmazonBannerAdapter(context);
    }

}
