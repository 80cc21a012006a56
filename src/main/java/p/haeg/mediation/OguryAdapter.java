/*
 * Describes the Ogury SDK to the adapter layer: the SDK is fixed to OGURY, the version is read from
 * the VERSION_NAME field of Ogury's BuildConfig, and presence is judged by whether that class can be
 * found.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.ogury.ed.BuildConfig;

import org.jetbrains.annotations.NotNull;

public final class OguryAdapter extends AdapterBase {

    @NotNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.OGURY;
    }

    @NotNull
    @Override
    public String getAdapterVersion() {
        return AdapterManager.INSTANCE.getVersionFromField(BuildConfig.class, "VERSION_NAME");
    }

    @Override
    public boolean isSdkPresent() {
        return AdUtils.isClassPresent("com.ogury.ed.BuildConfig");
    }
}
