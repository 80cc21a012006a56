/*
 * Reports IronSource as the SDK and gives its version from IronSourceUtils. Presence is checked by
 * looking up that same class by name.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.ironsource.mediationsdk.utils.IronSourceUtils

internal class IronSourceSdkInfo : AdapterBase() {
    override fun getSdk(): AdSdk = AdSdk.IRONSOURCE

    override fun getAdapterVersion(): String = IronSourceUtils.getSDKVersion()

    override fun isSdkPresent(): Boolean {
        return AdUtils.isClassPresent("com.ironsource.mediationsdk.utils.IronSourceUtils")
    }
}
