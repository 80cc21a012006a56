/*
 * Checks an abnormal-ad report produced after a force close and stops the impression with an error
 * message whenever the report does not match what was expected. A single method runs the checks in
 * order: the report has block triggers, they contain the force-close reason, and the measured
 * blocking time equals the configured timeout. Each failing check calls AdRegistry.stopAd and
 * logError on its own, so one report can produce several messages.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd
import java.util.UUID
import java.util.concurrent.TimeUnit

class AbnormalAdChecker(val logs: String) : SdkTestLogger() {

    fun validateForceCloseAd(
        adFormat: AdFormat?,
        adNetwork: AdSdk?,
        impressionId: String,
        abnormalAd: AbNormalAd
    ) {
        enabled = false
        // ImpressionTracker2.enabled acts as a one-shot gate: the first call clears it, and later
        // calls return early until something sets it to true again.
        if (!ImpressionTracker2.enabled) return
        ImpressionTracker2.enabled = false
        text = logs
        if (abnormalAd.blocked_triggers.isEmpty()) {
            val message = "Force close happened, but block reasons are empty in abnormal Ad!"
            // impressionId must be a UUID string, because UUID.fromString throws otherwise, and
            // this branch is outside the try block.
            AdRegistry.stopAd(UUID.fromString(impressionId), true, message)
            logError(message)
        } else {
            try {
                val blockReason =
                    abnormalAd.blocked_triggers.firstOrNull { every -> every == AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD.id }
                if (blockReason == null || blockReason != AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD.id) {
                    val message =
                        "Force close happened, but block reasons does not contains[APP_EXPERIENCE_FORCE_CLOSE_AD]!"
                    AdRegistry.stopAd(UUID.fromString(impressionId), true, message)
                    logError(message)
                }
                val blockTimeActualSeconds =
                    TimeUnit.MILLISECONDS.toSeconds(abnormalAd.block_time - abnormalAd.display_time)
                val blockTimeExpectedSeconds: Long? =
                    if (adFormat == AdFormat.INTERSTITIAL) {
                        // The expected time is the per-network timeout, raised to at least the
                        // block-list maximum; a map value of 3 with a maximum of 5 yields 5. With
                        // no map or no entry for adNetwork, the value is null and the check below
                        // fails.
                        RemoteConfig.instance.sharedState.interstitialTimeouts
                            ?.let { map ->
                                map[adNetwork]?.toLong()?.coerceAtLeast(
                                    SdkConfigHolder.blockListConfig
                                        .getFcMaxTime()
                                )
                            }
                    } else {
                        RemoteConfig.instance.sharedState.rewardedTimeouts
                            ?.let { map ->
                                map[adNetwork]?.toLong()?.coerceAtLeast(
                                    SdkConfigHolder.blockListConfig.getFcrMaxTime()
                                        .toLong()
                                )
                            }
                    }
                if (blockTimeExpectedSeconds == null || !(blockTimeActualSeconds == blockTimeExpectedSeconds.toLong())) {
                    val message =
                        "Blocking time is not correct: is[$blockTimeActualSeconds]Seconds should be[$blockTimeExpectedSeconds]"
                    AdRegistry.stopAd(UUID.fromString(impressionId), true, message)
                    logError(message)
                }
            } catch (err: Exception) {
                // Failures in the lookups and comparisons here are logged and not rethrown.
                Logger2.logException(err)
            }
        }
    }
}
