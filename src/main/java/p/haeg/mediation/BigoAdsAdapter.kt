/*
 * Registers BIGO Ads with the adapter base by giving its SDK id, the version from BigoAdSdk and a
 * class-presence check.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import sg.bigo.ads.BigoAdSdk

class BigoAdsAdapter : AdapterBase() {
    override fun getSdk(): AdSdk = AdSdk.BIGO_ADS

    override fun getAdapterVersion(): String = BigoAdSdk.getSDKVersionName()

    override fun isSdkPresent(): Boolean = AdUtils.isClassPresent("sg.bigo.ads.BigoAdSdk")
}
