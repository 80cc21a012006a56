/*
 * Reports Mintegral as the adapter SDK and detects it by looking up its configuration class by
 * name. The SDK version also serves as the adapter version.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.mbridge.msdk.out.MBConfiguration

internal class MintegralNetwork : AdapterBase() {

    override fun getSdk(): AdSdk = AdSdk.MINTEGRAL

    override fun getAdapterVersion(): String = readSdkVersion()

    override fun isSdkPresent(): Boolean {
        val classExists = AdUtils.isClassPresent("com.mbridge.msdk.out.MBConfiguration")
        return classExists
    }

    companion object {
        /**
         * Reads SDK_VERSION from MBConfiguration by field name. "x_1.2" gives "1.2", and "a_b_c"
         * gives only "b". Any exception is logged and "0" is returned.
         */
        fun readSdkVersion(): String {
            val version = try {
                val version = AdapterManager.getVersionFromField(
                    MBConfiguration::class.java,
                    "SDK_VERSION"
                )
                // takes the part after the first underscore when there is one
                if (!version.contains("_")) version else version.split("_")[1]
            } catch (e: Exception) {
                Logger2.logException(e)
                "0"
            }
            return version
        }
    }


}
