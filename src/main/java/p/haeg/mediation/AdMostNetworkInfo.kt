/*
 * Reports whether the AdMost SDK class is on the classpath, names its AdSdk value, and reads the
 * running instance's version.
 */
package p.haeg.mediation

import admost.sdk.base.AdMost
import com.appharbr.sdk.engine.AdSdk

class AdMostNetworkInfo : AdapterBase() {
    override fun isSdkPresent(): Boolean = AdUtils.isClassPresent("admost.sdk.base.AdMost")
    override fun getSdk(): AdSdk = AdSdk.ADMOST
    override fun getAdapterVersion(): String = AdMost.getInstance().version
}
