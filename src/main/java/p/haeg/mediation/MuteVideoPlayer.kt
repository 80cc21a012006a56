/*
 * Mutes a MediaPlayer obtained through loadAndDeliver and reports success to an AdCallback3 as
 * PlayerInfo carrying the player's duration. A player that is already playing is reported at once,
 * unless the SDK is PANGLE; in every other case reporting waits until video rendering starts. When
 * no player is delivered, AdEventTracker handles the same context and callback.
 */
package p.haeg.mediation

import android.media.MediaPlayer
import com.appharbr.sdk.engine.AdSdk

class MuteVideoPlayer(playerParams: PlayerParams) : PlayerLoader(playerParams), AdRenderer {

    override fun loadAd(context: Any?, callback: AdCallback3) {
        // Nothing is loaded, and the callback is never called, unless muting is required and a
        // context is given.
        if (!AdMuteUtils.isMuteRequired()) return
        context ?: return
        loadAndDeliver<MediaPlayer>(
            MediaPlayer::class.java,
            context,
        ) { player ->
            handlePlayer(player, callback)
            player ?: run {
                AdEventTracker(playerParams).loadAd(context, callback)
            }
        }
    }

    private fun handlePlayer(player: MediaPlayer?, callback: AdCallback3) {
        player?.apply {
            if (isPlaying && playerParams.adSdk != AdSdk.PANGLE) {
                finishMuting(this, callback, duration)
            } else {
                setOnInfoListener { mediaPlayer, what, _ -> onPlayerInfo(callback, this, mediaPlayer, what) }
            }
            muteVolume(this)
        }
    }

    private fun onPlayerInfo(
        callback: AdCallback3,
        player: MediaPlayer,
        mediaPlayer: MediaPlayer,
        i: Int,
    ): Boolean {
        when (i) {
            // Only the rendering-start event counts. Afterwards the listener is cleared so each
            // player reports once, and false is returned so the event is not marked as handled.
            MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                finishMuting(mediaPlayer, callback, mediaPlayer.duration)
                player.setOnInfoListener(null)
            }
        }
        return false
    }

    private fun finishMuting(player: MediaPlayer, callback: AdCallback3, duration: Int) {
        muteVolume(player)
        notifyCallback(callback, duration)
    }

    private fun muteVolume(player: MediaPlayer?) {
        player?.let {
            try {
                player.setVolume(0f, 0f)
            } catch (e: Exception) {
                Logger2.logError(e)
            }
        }
    }

    private fun notifyCallback(callback: AdCallback3, duration: Int) {
        callback.onResult(
            PlayerInfo(
                VolumeState.Unknown,
                wasAbleToMute = true, duration = duration.toLong()
            )
        )
    }

    override fun release() {
        release2()
    }
}
