/*
 * Reports myTarget as this adapter's SDK and reads the adapter version from MyTargetVersion's
 * static VERSION field. The SDK counts as present when that class can be loaded.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.my.target.common.MyTargetVersion;

import org.jetbrains.annotations.NotNull;

public final class MyTargetSdkInfo extends AdapterBase {

    @NotNull
    @Override
    public AdSdk getSdk() {
        return sdk;
    }

    @NotNull
    @Override
    public String getAdapterVersion() {
        return AdapterManager.INSTANCE.getVersionFromField(MyTargetVersion.class, "VERSION");
    }

    @NotNull
    public final AdSdk sdk = AdSdk.MYTARGET;

    @Override
    public boolean isSdkPresent() {
        return AdUtils.isClassPresent("com.my.target.common.MyTargetVersion");
    }
}
