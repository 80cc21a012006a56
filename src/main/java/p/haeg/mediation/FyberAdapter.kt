package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.fyber.inneractive.sdk.external.InneractiveAdManager

class FyberAdapter  : AdNetworkBase()
{

    override val sdk: AdSdk = AdSdk.FYBER


    override fun getAdapterVersion(): String {
        return InneractiveAdManager.getVersion()

    }

    override fun isSdkPresent(): Boolean {
        return ReflectionHelper.isClassAvailable("com.fyber.inneractive.sdk.external.InneractiveAdManager")
    }
}
