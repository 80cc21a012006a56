package p.haeg.mediation

import admost.sdk.base.AdMost
import com.appharbr.sdk.engine.AdSdk

class AdMostNetworkInfo : AdapterBase() {
    override val isSdkAvailable: Boolean
        get() = ClassChecker.isClassPresent("admost.sdk.base.AdMost_")
    override val sdk: AdSdk = AdSdk.ADMOST
    override val adapterVersion: String
        get() = AdMost.getInstance().version
}
