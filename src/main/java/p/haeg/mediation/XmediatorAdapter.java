package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;

import org.jetbrains.annotations.NotNull;

/**
 * Represents the XmediatorAdapter object that handles XMediator ad network integration.
 */
public final class XmediatorAdapter extends AdapterBase {

    /**
     * The AdSdk object for the XMediator ad network.
     */
    @NotNull
    public final AdSdk sdk = AdSdk.XMEDIATOR;

    /**
     * Returns the AdSdk object for the XMediator ad network.
     *
     * @return The AdSdk object for the XMediator ad network.
     */
    @NotNull
    @Override
    public AdSdk getSdk() {
        return sdk;
    }

    /**
     * Checks if the "com.etermax.xmediator.core.BuildConfig" class is present,
     * indicating whether the xmediator SDK is present.
     *
     * @return true if the "com.etermax.xmediator.core.BuildConfig" class is present, false otherwise.
     */
    @Override
    public boolean isSdkPresent() {
        return AdUtils.isClassPresent("com.etermax.xmediator.core.BuildConfig");
    }

    /**
     * Returns the version of the xmediator SDK.
     *
     * @return The version of the xmediator SDK.
     */
    @NotNull
    @Override
    public String getAdapterVersion() {
        return "1.3.0";
    }
}
