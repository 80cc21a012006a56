/*
 * Reports the Prebid SDK's identity, version and presence. The version is read through
 * AdapterManager from the static "VERSION" field of Prebid's BuildConfig, and presence is checked
 * by looking up that class by name.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;

import org.jetbrains.annotations.NotNull;
import org.prebid.mobile.core.BuildConfig;

public final class PrebidAdSdkInfo extends AdapterBase {

    @NotNull
    public final AdSdk adSdk;


    public PrebidAdSdkInfo() {
        this.adSdk = AdSdk.PREBID;
    }

    @NotNull
    @Override
    public AdSdk getSdk() {
        return this.adSdk;
    }

    @Override
    @NotNull
    public String getAdapterVersion() {
        AdapterManager instanceHolder = AdapterManager.instance;
        Class clazz = BuildConfig.class;
        // The BuildConfig class literal needs the Prebid SDK on the classpath, whereas
        // isSdkPresent checks the same class by name.
        return instanceHolder.getVersionFromField(clazz, "VERSION");
    }

    @Override
    public boolean isSdkPresent() {
        return AdUtils.isClassPresent("org.prebid.mobile.core.BuildConfig");
    }
}
