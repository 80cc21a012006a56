package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;

import org.jetbrains.annotations.NotNull;

/**
 * This class represents the Appodeal adapter.
 *
 */
public final class AppodealAdapter extends AdapterBase {

    @NotNull
    public final AdSdk sdkType = AdSdk.APPODEAL;


    /**
     * Returns the SDK type of the adapter.
     *
     * @return The SDK type of the adapter.
     */
    @Override
    @NotNull
    public AdSdk getSdk() {
        return sdkType;
    }

    /**
     * Returns true if the Appodeal SDK is present.
     *
     * @return True if the Appodeal SDK is present.
     */
    @Override
    public boolean isSdkPresent() {
        return AdUtils.isClassPresent("com.appodeal.ads.Appodeal");
    }

    @Override
    @NotNull
    public String getAdapterVersion() {
        return "0";
    }

}
