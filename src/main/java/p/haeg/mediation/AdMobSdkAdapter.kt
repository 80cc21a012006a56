/*
 * Identifies AdMob as this adapter's SDK and detects it by looking up the MobileAds class. Its
 * version comes from MobileAds when the VersionInfo class is found; otherwise a fixed fallback
 * string is used.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.google.android.gms.ads.MobileAds

class AdMobSdkAdapter: AdapterBase() {
    override fun getSdk(): AdSdk = AdSdk.ADMOB

    companion object{
        fun getVersion(): String {
            var verString = "23.6.0"
            if (AdUtils.isClassPresentCached("com.google.android.gms.ads.VersionInfo")) {
                verString = MobileAds.getVersion().toString()
            }
            return verString
        }
    }

    override fun getAdapterVersion(): String {
        return getVersion()
    }

    /**
     * Checks a different class from the one that gates getVersion.
     */
    override fun isSdkPresent(): Boolean {
        return AdUtils.isClassPresent("com.google.android.gms.ads.MobileAds")
    }
}
