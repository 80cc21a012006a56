/*
 * Describes the Nimbus SDK to the adapter layer: the SDK is fixed to NIMBUS, the version is read
 * from a field named "version" on the Nimbus class, and presence is judged by whether that class
 * can be found.
 */
package p.haeg.mediation;

import com.adsbynimbus.Nimbus;
import com.appharbr.sdk.engine.AdSdk;

import org.jetbrains.annotations.NotNull;

public final class NimbusAdapter extends AdapterBase {

    @NotNull
    public final AdSdk sdk;

    public NimbusAdapter() {
        super();
        this.sdk = AdSdk.NIMBUS;
    }

    @NotNull
    @Override
    public AdSdk getSdk() {
        return sdk;
    }

    @NotNull
    @Override
    public String getAdapterVersion() {
        return AdapterManager.instance.getVersionFromField(Nimbus.class, "version");
    }


    @Override
    public boolean isSdkPresent() {
        return AdUtils.isClassPresent("com.adsbynimbus.Nimbus");
    }
}
