/*
 * Describes the Gravite SDK to the adapter layer: it reports AdSdk.GRAVITE, reads its version from
 * AATKit, and counts the SDK as present when the AATKit class can be found by name.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.intentsoftware.addapptr.AATKit;

import org.jetbrains.annotations.NotNull;

public final class GraviteSdkInfo extends AdapterBase {
    @NotNull
    public final AdSdk adSdk = AdSdk.GRAVITE;
    @NotNull
    @Override
    public AdSdk getSdk() {
        return adSdk;
    }

    @NotNull
    @Override
    public String getAdapterVersion() {
        return AATKit.getVersion();
    }

    @Override
    public boolean isSdkPresent() {
        return AdUtils.isClassPresent("com.intentsoftware.addapptr.AATKit");
    }
}
