/*
 * Describes the Moloco SDK: it reports AdSdk.MOLOCO, reads the version from BuildConfig's
 * SDK_VERSION_NAME, and counts the SDK as present when that class exists.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.moloco.sdk.BuildConfig;

import org.jetbrains.annotations.NotNull;

public final class MolocoSdkInfo extends AdapterBase {

    @NotNull
    public final AdSdk moloco = AdSdk.MOLOCO;

    @NotNull
    @Override
    public AdSdk getSdk() {
        return moloco;
    }

    @NotNull
    @Override
    public String getAdapterVersion() {
        return AdapterManager.INSTANCE.getVersionFromField(BuildConfig.class, "SDK_VERSION_NAME");
    }

    @Override
    public boolean isSdkPresent() {
        return AdUtils.isClassPresent("com.moloco.sdk.BuildConfig");
    }
}
