/*
 * Describes the Facebook ads SDK for adapter management. It supplies the SDK constant, the adapter
 * version read from the VERSION_NAME field of the SDK's BuildConfig class, and whether that class
 * is present at runtime.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.facebook.ads.BuildConfig;

import org.jetbrains.annotations.NotNull;

public final class FacebookSdkInfo extends AdapterBase {

    @NotNull
    public final AdSdk sdk = AdSdk.FACEBOOK;

    @Override
    @NotNull
    public AdSdk getSdk() {
        return this.sdk;
    }

    @Override
    @NotNull
    public String getAdapterVersion() {
        return AdapterManager.INSTANCE.getVersionFromField(BuildConfig.class, "VERSION_NAME");
    }

    @Override
    public boolean isSdkPresent() {
        return AdUtils.isClassPresent("com.facebook.ads.BuildConfig");
    }
}
