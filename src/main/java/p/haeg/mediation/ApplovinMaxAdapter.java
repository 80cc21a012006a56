package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;

import org.jetbrains.annotations.NotNull;

/**
 * Class representing the ApplovinMax adapter.
 */
public final class ApplovinMaxAdapter extends AdapterBase {

    /**
     * The ad SDK for Applovin Max.
     */
    @NotNull
    public final AdSdk sdk = AdSdk.MAX;

    /**
     * Function to access the `sdk` of the `ApplovinMaxAdapter`.
     *
     * @return The ad SDK for Applovin Max.
     */
    @NotNull
    @Override
    public AdSdk getSdk() {
        return sdk;
    }

    /**
     * Function to access the SDK version of the ApplovinMaxAdapter.
     *
     * @return The SDK version of the ApplovinMaxAdapter.
     */
    @NotNull
    @Override
    public String getAdapterVersion() {
        return AppLovinAdapter.Companion.getVersion();
    }

    /**
     * Function to check if the `com.applovin.sdk.AppLovinSdk` class is present.
     *
     * @return True if the `com.applovin.sdk.AppLovinSdk` class is present, false otherwise.
     */
    @Override
    public boolean isSdkPresent() {
        return AdUtils.isClassPresent("com.applovin.sdk.AppLovinSdk");
    }
}
