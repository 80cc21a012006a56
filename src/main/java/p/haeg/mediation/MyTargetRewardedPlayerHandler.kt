package p.haeg.mediation

import android.media.MediaPlayer

/**
 * Handles player operations for MyTarget rewarded ads, muting the [MediaPlayer]
 * and reporting the content playback duration.
 */
internal class MyTargetRewardedPlayerHandler(
    extraConfig: ExtraAdConfig?,
    playerParams: PlayerParams
) : ExoPlayerVideoHandler(extraConfig, playerParams, AdObjectType.MYTARGET_REWARDED_JSON_EXOPLAYER) {

    /**
     * Loads the MyTarget ad, extracts the [MediaPlayer], and applies mute logic.
     *
     * If playback is already active, sends mute and duration immediately.
     * Otherwise, hooks into playback via a media info listener.
     * Falls back to the base implementation when no [MediaPlayer] is found.
     */
    override fun loadAd(moduleObject: Any?, callback: AdCallback3) {
        if (!AdMuteUtils.isMuteRequired()) return

        if (moduleObject == null) return

        loadAndDeliver(MediaPlayer::class.java, moduleObject) { player ->
            if (player != null) {
                if (player.isPlaying) {
                    reportDuration(player, callback, player.duration)
                } else {
                    player.setOnInfoListener { mediaPlayer, what, _ ->
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            reportDuration(mediaPlayer, callback, mediaPlayer.duration)
                            player.setOnInfoListener(null)
                        }
                        false
                    }
                }

                muteVolume(player)
            } else {
                super.loadAd(moduleObject, callback)
            }
        }
    }

    /**
     * Mutes the player and sends the duration to the callback.
     *
     * @param player The [MediaPlayer] instance.
     * @param callback Used to return results back to the caller.
     * @param duration The video's duration in milliseconds.
     */
    private fun reportDuration(player: MediaPlayer, callback: AdCallback3, duration: Int) {
        muteVolume(player)
        sendDuration(callback, duration)
    }

    /**
     * Mutes the [MediaPlayer] by setting its volume to zero.
     *
     * @param player The [MediaPlayer] to mute.
     */
    private fun muteVolume(player: MediaPlayer?) {
        try {
            player?.setVolume(0f, 0f)
        } catch (e: Exception) {
            Logger2.error(e)
        }
    }

    /**
     * Reports an unknown volume state and the duration to the callback.
     *
     * @param callback Used to send state information.
     * @param duration The playback duration in milliseconds.
     */
    private fun sendDuration(callback: AdCallback3, duration: Int) {
        callback.onResult(PlayerInfo(VolumeState.Unknown, true, duration.toLong()))
    }

    /**
     * Releases any held resources.
     */
    override fun release() {
        release2()
    }
}
