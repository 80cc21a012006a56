/*
 * Holds an ad SDK together with three version strings.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk

class AdapterVersionInfo(
    val adSdk: AdSdk,
    val adapterVersion: String,
    val integratedAppHarbrVersion: String,
    val appHarbrVersionRange: String
)
