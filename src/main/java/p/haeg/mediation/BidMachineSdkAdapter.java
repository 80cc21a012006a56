/*
 * Describes the BidMachine SDK to the adapter framework. It reports its SDK id, reads the version
 * from BidMachine's VERSION field, and counts the SDK as present only if its main class is found.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;

import io.bidmachine.BidMachine;

import org.jetbrains.annotations.NotNull;

public final class BidMachineSdkAdapter extends AdapterBase {
    public final @NotNull AdSdk sdk;

    @Override
    public @NotNull AdSdk getSdk() {
        return this.sdk;
    }

    @Override
    public @NotNull String getAdapterVersion() {
        return AdapterManager.INSTANCE
                .getVersionFromField(BidMachine.class, "VERSION");
    }

    public BidMachineSdkAdapter() {
        this.sdk = AdSdk.BID_MACHINE;
    }


    @Override
    public boolean isSdkPresent() {
        return AdUtils.isClassPresent("io.bidmachine.BidMachine");
    }
}
