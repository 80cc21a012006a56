/*
 * Describes the InMobi SDK: fixed to AdSdk.INMOBI, with its version taken from
 * InMobiSdk.getVersion and its presence checked by looking up the InMobiSdk class.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.inmobi.sdk.InMobiSdk;

import org.jetbrains.annotations.NotNull;

public final class InMobiSdkInfo extends AdapterBase {

    @NotNull
    public final AdSdk adSdk = AdSdk.INMOBI;

    @Override
    @NotNull
    public AdSdk getSdk() {
        return adSdk;
    }

    @Override
    @NotNull
    public String getAdapterVersion() {
        return InMobiSdk.getVersion();
    }

    @Override
    public boolean isSdkPresent() {
        return AdUtils.isClassPresent("com.inmobi.sdk.InMobiSdk");
    }
}
