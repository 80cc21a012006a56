package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.applovin.sdk.AppLovinSdk

class AppLovinAdapter : AdapterBase() {
    override val sdk = AdSdk.APPLOVIN
    override val adapterVersion get() = version

    override val isSdkPresent: Boolean
        get() = ClassChecker.isClassPresent("com.applovin.sdk.AppLovinSdk")

    companion object {
        val version: String get() = AppLovinSdk.VERSION
    }
}
