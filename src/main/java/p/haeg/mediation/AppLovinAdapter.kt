package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.applovin.sdk.AppLovinSdk

class AppLovinAdapter : AdapterBase() {
    override fun getSdk() = AdSdk.APPLOVIN
    override fun getAdapterVersion() = version

    override fun isSdkPresent(): Boolean = ClassChecker.isClassPresent("com.applovin.sdk.AppLovinSdk")

    companion object {
        val version: String get() = AppLovinSdk.VERSION
    }
}
