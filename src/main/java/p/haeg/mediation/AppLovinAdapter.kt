/*
 * Reports the AppLovin SDK as an adapter: it checks by class name whether the SDK is present and
 * reads its version constant on each access.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.applovin.sdk.AppLovinSdk

internal class AppLovinAdapter : AdapterBase() {
    override fun getSdk() = AdSdk.APPLOVIN
    override fun getAdapterVersion() = version

    override fun isSdkPresent(): Boolean = AdUtils.isClassPresent("com.applovin.sdk.AppLovinSdk")

    companion object {
        val version: String get() = AppLovinSdk.VERSION
    }
}
