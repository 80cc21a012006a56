/*
 * Keeps process-wide lists of requested ad keys and their ad objects, along with the current SDK
 * and format, and releases then stops the session of a request found by its UUID.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.util.UUID

object AdRegistry {

    val adRequests = mutableListOf<AdKey>()
    val adObjects = mutableMapOf<AdKey, Any>()

    var currentSdk: AdSdk = AdSdk.NONE
    var currentFormat: AdFormat = AdFormat.SPLASH_SCREEN

    /**
     * Returns the first key whose uuid matches. A null uuid matches a key whose uuid is also null.
     */
    fun findByUuid(uuid: UUID?): AdKey? {
        return adRequests.firstOrNull { it.uuid == uuid }
    }

    fun destroyAd(uuid: UUID?, completed: Boolean, message: String?) {
        findByUuid(uuid)?.let {
            it.session?.release()
            it.session?.stop()
        }
    }

    fun stopAd(id: UUID?, completed: Boolean, message: String?) {
        findByUuid(id)?.let {
            it.session?.release()
            it.session?.stop()
        }
    }

}
