package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.ironsource.mediationsdk.utils.IronSourceUtils

class IronSourceSdkInfo : AdapterBase() {
    override fun getSdk(): AdSdk = AdSdk.IRONSOURCE

    override fun getAdapterVersion(): String = IronSourceUtils.getSDKVersion()

    override fun isSdkPresent(): Boolean {
        return ClassChecker.isClassPresent("com.ironsource.mediationsdk.utils.IronSourceUtils")
    }
}
