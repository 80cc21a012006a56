/*
 * Reports Pangle as its SDK, detects it by class name, and reads its version from the VERSION_NAME
 * field of Pangle's BuildConfig.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.bytedance.sdk.openadsdk.BuildConfig;

import org.jetbrains.annotations.NotNull;

public final class PangleSdkInfo extends AdapterBase {

    @NotNull
    public final AdSdk sdkType = AdSdk.PANGLE;

    @NotNull
    @Override
    public AdSdk getSdk() {
        return sdkType;
    }

    @NotNull
    @Override
    public String getAdapterVersion() {
        return AdapterManager.INSTANCE.getVersionFromField(BuildConfig.class, "VERSION_NAME");
    }

    @Override
    public boolean isSdkPresent() {
        // The check is by name, so a missing Pangle library yields false rather than a
        // class-loading error.
        return AdUtils.isClassPresent("com.bytedance.sdk.openadsdk.BuildConfig");
    }
}
