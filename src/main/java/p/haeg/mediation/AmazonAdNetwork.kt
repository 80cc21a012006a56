/*
 * Reports the Amazon APS SDK to the adapter base: which SDK it is, whether its entry class can be
 * loaded, and a trimmed version string.
 */
package p.haeg.mediation

import com.amazon.aps.ads.Aps
import com.appharbr.sdk.engine.AdSdk

class AmazonAdNetwork : AdapterBase() {
    val adSdk = AdSdk.AMAZON
    val sdkVersionPrefix = "aps-android-"

    override fun getSdk(): AdSdk {
        return adSdk
    }

    override fun getAdapterVersion(): String {
        return try {
            Aps.getSdkVersion()
                ?.let {
                    if (it.startsWith(sdkVersionPrefix)) {
                        // Drops the prefix and keeps the text before the first dash; a null
                        // version or any exception gives "0.0.0".
                        it.removePrefix(sdkVersionPrefix).split("-")[0]
                    } else {
                        it
                    }
                } ?: "0.0.0"
        } catch (e: Exception) { "0.0.0" }
    }

    override fun isSdkPresent(): Boolean {
        return AdUtils.isClassPresent("com.amazon.aps.ads.Aps")
    }
}
