/*
 * Describes the AdSdk.UNITY adapter: it reports its SDK, reads the SDK version from BuildConfig's
 * VERSION_NAME field, and detects the SDK by class presence.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.unity3d.ads.BuildConfig;

import org.jetbrains.annotations.NotNull;

public final class UnityAdNetwork extends AdapterBase {

    @NotNull
    public final AdSdk sdk = AdSdk.UNITY;

    @Override
    @NotNull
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
        // Looks the class up by its name string, not through the imported reference above.
        return AdUtils.isClassPresent("com.unity3d.ads.BuildConfig");
    }
}
