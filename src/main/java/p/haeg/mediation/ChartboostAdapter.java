/*
 * Reports the Chartboost SDK's AdSdk value, the version the SDK itself gives, and whether its main
 * class can be found by name at runtime.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.chartboost.sdk.Chartboost;

import org.jetbrains.annotations.NotNull;

public final class ChartboostAdapter extends AdapterBase {

    @NotNull
    public final AdSdk adSdk = AdSdk.CHARTBOOST;


    @Override
    public @NotNull AdSdk getSdk() {
        return adSdk;
    }

    @Override
    public @NotNull String getAdapterVersion() {
        return Chartboost.getSDKVersion();
    }

    @Override
    public boolean isSdkPresent() {
        return AdUtils.isClassPresent("com.chartboost.sdk.Chartboost");
    }

}
