/*
 * Describes the AdColony adapter: it reports its SDK as ADCOLONY, counts the SDK as present only
 * when the AdColony class can be found at runtime, and reports a fixed adapter version.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;

import org.jetbrains.annotations.NotNull;

public final class AdColonyNetwork extends AdapterBase {

    @NotNull
    public final AdSdk network;

    public AdColonyNetwork() {
        this.network = AdSdk.ADCOLONY;
    }

    @NotNull
    @Override
    public AdSdk getSdk() {
        return this.network;
    }

    @Override
    public boolean isSdkPresent() {
        return AdUtils.isClassPresent("com.adcolony.sdk.AdColony");
    }

    @NotNull
    @Override
    public String getAdapterVersion() {
        return "4.8.0";
    }

}
