/*
 * Checks the stored abnormal-ad record for one impression. It queries "abnormal_table" by
 * impression id, reports each failed field check to AdRegistry.destroyAd with a message, and
 * builds up a summary text that is logged at the end. The companion fields are shared by every
 * instance. While ImpressionTracker2.enabled is true, checkImpression only parks the ad, and
 * checkPendingImpression later replays it with byPassCheck set. That flag also inverts which value
 * of the closed flag counts as correct.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd
import com.appharbr.sdk.storage.AHStorage
import com.appharbr.sdk.storage.db.entities.DataConvertorAbNormal
import java.util.UUID

class AbNormalAdChecker(var adElement: AdNetworkParams?) : SdkTestLogger() {

    companion object {
        /**
         * Holds the one ad that was deferred while ImpressionTracker2 was enabled. A newer
         * deferral overwrites an older one.
         */
        private var pendingAd: AdNetworkParams? = null
        /**
         * Set only for the duration of checkPendingImpression.
         */
        private var byPassCheck = false
    }

    @Synchronized
    fun checkImpression(impressionId: String) {
        // Cleared at the start. The summary is logged at the end only if it is still false by
        // then.
        enabled = false
        // Deferral path: no check runs now. The replay comes from checkPendingImpression.
        if (ImpressionTracker2.enabled && !byPassCheck) {
            pendingAd = adElement
            return
        }

        AdPlayerDataExtractor.INSTANCE.onPlayerDataTimeout()

        // Without params there is nothing to compare against, so the method stops before touching
        // the database.
        val mad = adElement ?: run {
            logError("ABNORMAL_AD -> AdNetworkParams are empty!")
            return
        }

        text = mad.mediatorExtraData?.let {
            "ABNORMAL_AD -> ${it.adNetworkSdk.displayName}"
        } ?: ""
        // Reads adElement, not mad. With no mediator data it renders as "Mediation[null]".
        val md = " Mediation[${adElement?.mediatorExtraData?.mediatorSdk?.displayName}]"

        // On a query failure, the failure is reported with destroyAd flag false and no field
        // checks run.
        val abnormalList =
            try {
                val query =
                    StringBuilder().append("SELECT * FROM ").append("abnormal_table").append(" WHERE iuuid=?")
                val dbQuery = DbQuery(query, arrayOf(impressionId))
                AHStorage.getInstance().queryObjectList<AbNormalAd>(dbQuery, DataConvertorAbNormal())
            } catch (e: Exception) {
                text += md
                val msg = "Problem when querying Abnormal from DB[${e.toString()}]"
                logError(msg)
                // UUID.fromString throws for a non-UUID id, and here that exception escapes the
                // catch block.
                AdRegistry.destroyAd(
                    UUID.fromString(impressionId), false, msg
                )
                return
            }

        // Zero rows ends the check. More than one row is reported, but checking continues on the
        // first. For example, 3 rows logs NumberOfAdsInDB[3] and then uses first().
        if (abnormalList.isEmpty()) {
            text += md
            val msg = "Abnormal is not saved in DB by impressionID[$impressionId]"
            logError(msg)
            AdRegistry.destroyAd(
                UUID.fromString(impressionId), false, msg
            )
            return
        } else if (abnormalList.size > 1) {
            text += md
            val msg =
                "Abnormal is not unique in DB by impressionID[$impressionId] NumberOfAdsInDB[${abnormalList.size}]"
            logError(msg)
            AdRegistry.destroyAd(
                UUID.fromString(impressionId), true, msg
            )
        }

        val abNormalSingle = abnormalList.first()

        // Called with a null message whenever a row exists, before the field checks. Each failing
        // check then calls destroyAd again with its own message.
        AdRegistry.destroyAd(
            UUID.fromString(impressionId), true, null
        )

        // A negative value means no class. For example, 2 gives " ADFC[2]" and -1 gives "".
        val adFormatClass =
            if (abNormalSingle.ad_format_class >= 0) " ADFC[${abNormalSingle.ad_format_class}]" else ""

        val adFormat = AdFormat.valueFrom(abNormalSingle.ad_format)

        text += "[${abNormalSingle.ad_network_ver}, $adFormat]$adFormatClass$md"

        // A missing adElement or missing mediator data yields a null id, which counts as a
        // mismatch unless the stored value is also null.
        if ((adElement?.mediatorExtraData?.adNetworkSdk?.id == abNormalSingle.ad_network).not()) {
            val msg = "Ad network is wrong"
            logError(msg)
            AdRegistry.destroyAd(
                UUID.fromString(impressionId), true, msg
            )
        }

        val blockReasons =
            "Block Reasons[${abNormalSingle.blocked_triggers.joinToString("|")}]"
        text += "$blockReasons ImpUUID[$impressionId]"

        // Zero or negative counts as no display time.
        if (abNormalSingle.display_time <= 0) {
            val msg = "Display time is empty:"
            logError(msg)
            AdRegistry.destroyAd(
                UUID.fromString(impressionId), true, msg
            )
        }

        // Receives the summary text built so far. The remaining field checks follow it.
        AbnormalAdChecker(text).validateForceCloseAd(
            adFormat,
            AdSdk.valueFrom(abNormalSingle.ad_network),
            impressionId,
            abNormalSingle
        )

        if (abNormalSingle.creative_id.isEmpty()) {
            val msg = "Creative ID is empty:"
            logError(msg)
            AdRegistry.destroyAd(
                UUID.fromString(impressionId), true, msg
            )
        } else if (abNormalSingle.creative_id.startsWith("AH")){
            val msg = "Incorrect Creative ID [Starts with AH]:"
            logError(msg)
            AdRegistry.destroyAd(
                UUID.fromString(impressionId), true, msg
            )
        }


        if (abNormalSingle.unit_id.isEmpty()) {
            val msg = "Unit ID is empty:"
            logError(msg)
            AdRegistry.destroyAd(
                UUID.fromString(impressionId), true, msg
            )
        }

        if (abNormalSingle.pimp_id.isEmpty()) {
            val msg = "Pimp ID is empty:"
            logError(msg)
            AdRegistry.destroyAd(
                UUID.fromString(impressionId), true, msg
            )
        }

        if (abNormalSingle.ad_network_ver.isEmpty()) {
            val msg = "Ad network version is empty:"
            logError(msg)
            AdRegistry.destroyAd(
                UUID.fromString(impressionId), true, msg
            )
        }

        // When replayed, the row must not be closed. On the direct path it must be closed.
        if (byPassCheck) {
            if (abNormalSingle.closed) {
                val msg = "Ad was blocked, but still [abnormalAd.closed] is true"
                logError(msg)
                AdRegistry.destroyAd(
                    UUID.fromString(impressionId), true, msg
                )
            }
        } else {
            if (abNormalSingle.closed.not()) {
                val msg = "Ad was blocked, but still [abnormalAd.closed] is false"
                logError(msg)
                AdRegistry.destroyAd(
                    UUID.fromString(impressionId), true, msg
                )
            }
        }


        if (enabled.not()) {
            logInfo(LogType.CHECKBOX.iconText + text)
        }
    }

    /**
     * Sets byPassCheck so that checkImpression runs instead of deferring again. The finally block
     * resets it even if the check throws. pendingAd is cleared only after checkImpression returns.
     * With no pending ad, nothing happens.
     */
    fun checkPendingImpression(impressionId: String) {
        byPassCheck = true
        try {
            pendingAd?.let {
                adElement = it
                checkImpression(impressionId)
                pendingAd = null
            }
        } finally {
            byPassCheck = false
        }
    }

}
