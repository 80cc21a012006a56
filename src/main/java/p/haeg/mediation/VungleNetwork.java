/*
 * Describes the Vungle network to the adapter layer: its SdK constant, an adapter version read
 * from Vungle's BuildConfig VERSION_NAME field, and whether the VungleAds class is on the
 * classpath.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.vungle.ads.BuildConfig;

import org.jetbrains.annotations.NotNull;

public final class VungleNetwork extends AdapterBase {

    @NotNull
    public final AdSdk sdk = AdSdk.VUNGLE;

    @NotNull
    @Override
    public AdSdk getSdk() {
        return sdk;
    }

    @NotNull
    @Override
    public String getAdapterVersion() {
        return AdapterManager.INSTANCE.getVersionFromField(BuildConfig.class, "VERSION_NAME");
    }

    @Override
    public boolean isSdkPresent() {
        return AdUtils.isClassPresent("com.vungle.ads.VungleAds");
    }

}
