/*
 * Describes the GAM SDK to the adapter layer: it reports AdSdk.GAM, takes its version string from
 * the AdMob adapter, and counts the SDK as present when the MobileAds class can be found by name.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;

import org.jetbrains.annotations.NotNull;

public final class GamSdkInfo extends AdapterBase {
    @NotNull
    public final AdSdk adSdk = AdSdk.GAM;
    @NotNull
    @Override
    public AdSdk getSdk() {
        return adSdk;
    }

    @NotNull
    @Override
    public String getAdapterVersion() {
        return AdMobSdkAdapter.Companion.getVersion();
    }

    @Override
    public boolean isSdkPresent() {
        return AdUtils.isClassPresent("com.google.android.gms.ads.MobileAds");
    }
}
