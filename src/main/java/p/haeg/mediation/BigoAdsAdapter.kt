package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import sg.bigo.ads.BigoAdSdk

class BigoAdsAdapter : AdapterBase() {
    override val sdk: AdSdk
        get() = AdSdk.BIGO_ADS

    override val adapterVersion: String
        get() = BigoAdSdk.getSDKVersionName()

    override val isSdkPresent: Boolean
        get() = isClassPresent("sg.bigo.ads.BigoAdSdk")
}
