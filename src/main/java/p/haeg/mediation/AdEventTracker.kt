package p.haeg.mediation

import android.media.AudioTrack

/**
 * Mutes an ad's sound through the AudioTrack found in the ad object (under the player's reflection
 * key) and reports the outcome to the callback.
 */
open class AdEventTracker(playerParams: PlayerParams) : PlayerLoader(playerParams), AdRenderer {

    override fun loadAd(adObject: Any?, callback: AdCallback3) {
        if (!AdMuteUtils.isMuteRequired()) return
        adObject ?: return
        loadAndDeliver(AudioTrack::class.java, adObject) { track ->
            track ?: return@loadAndDeliver
            val muted = try {
                track.setVolume(0f) == AudioTrack.SUCCESS
            } catch (e: Exception) {
                Logger2.logError(e)
                false
            }
            callback.onResult(PlayerInfo(VolumeState.Unknown, muted))
        }
    }

    override fun release() {
        release2()
    }
}
