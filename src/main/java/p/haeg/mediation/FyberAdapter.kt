/*
 * Adapter for the Fyber SDK: it reports AdSdk.FYBER, takes its version from InneractiveAdManager,
 * and counts the SDK as present when AdUtils.isClassPresent finds that class name.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.fyber.inneractive.sdk.external.InneractiveAdManager

class FyberAdapter  : AdapterBase()
{

    override fun getSdk(): AdSdk = AdSdk.FYBER


    override fun getAdapterVersion(): String {
        return InneractiveAdManager.getVersion()

    }

    override fun isSdkPresent(): Boolean {
        return AdUtils.isClassPresent("com.fyber.inneractive.sdk.external.InneractiveAdManager")
    }
}
