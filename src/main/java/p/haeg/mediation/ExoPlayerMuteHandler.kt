package p.haeg.mediation

import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

/**
 * A handler class for ExoPlayer-based players to ensure mute functionality,
 * observing player state via Media3 ExoPlayer.
 *
 * @property playerParams Configuration parameters required for player initialization.
 */
internal class ExoPlayerMuteHandler(
    playerParams: PlayerParams
) : PlayerLoader(playerParams), AdRenderer {

    companion object {}

    private var initialVolumeState: VolumeState? = null

    /**
     * Loads ExoPlayer from [moduleObject] and ensures mute state is applied.
     * If the player is already playing, sends current mute state and duration.
     * Otherwise, registers a listener to process the state when the player becomes ready.
     *
     * @param moduleObject The mediation SDK object containing the ExoPlayer.
     * @param callback Used to report player state information back to the caller.
     */
    override fun loadAd(moduleObject: Any?, callback: AdCallback3) {
        if (moduleObject == null) return

        if (!AdUtils.isClassPresentCached("androidx.media3.exoplayer.ExoPlayer")) return

        loadAndDeliver(ExoPlayer::class.java, moduleObject) { player ->
            if (player != null) {
                initialVolumeState = muteIfNeeded(player)
                if (player.isPlaying) {
                    reportState(player, callback)
                } else {
                    if (!AdUtils.isClassPresentCached("androidx.media3.common.Player")) return@loadAndDeliver

                    try {
                        player.addListener(
                            ExoPlayerStateListener(this, player, callback)
                        )
                    } catch (e: Exception) {
                        Logger2.error(e)
                    }
                }
            }
        }
    }

    /**
     * Called after player is deemed ready. Applies mute if needed, retrieves duration,
     * and reports mute state and duration via callback.
     *
     * @param player The ExoPlayer instance.
     * @param callback Used to report the resulting state.
     */
    private fun reportState(player: ExoPlayer, callback: AdCallback3) {
        val currentState = muteIfNeeded(player)
        val wasUnmuted = initialVolumeState ?: currentState
        sendMuteState(callback, wasUnmuted, player.duration)
    }

    /**
     * Mutes the player if it is currently unmuted.
     *
     * @param player The ExoPlayer instance.
     * @return [VolumeState.UnMuted] if the player was unmuted and is now muted, [VolumeState.Muted] if already muted.
     */
    private fun muteIfNeeded(player: ExoPlayer): VolumeState {
        return if (player.volume == 0f) {
            VolumeState.Muted
        } else {
            player.volume = 0f
            VolumeState.UnMuted
        }
    }

    /**
     * Reports the mute state and duration of the player to the given callback.
     *
     * @param callback Used to deliver the mute state and duration.
     * @param wasUnmuted The volume state of the player before it was muted.
     * @param duration The duration of the player's content in milliseconds.
     */
    private fun sendMuteState(callback: AdCallback3, wasUnmuted: VolumeState, duration: Long) {
        callback.onResult(PlayerInfo(wasUnmuted, true, duration))
    }

    /**
     * Listener to monitor playback state changes and report the mute state
     * and duration once the player is ready.
     *
     * @property player The ExoPlayer instance.
     * @property callback Used to return results to the caller.
     */
    private class ExoPlayerStateListener(
        private val outer: ExoPlayerMuteHandler,
        private val player: ExoPlayer,
        private val callback: AdCallback3
    ) : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            super.onPlaybackStateChanged(state)
            if (state == Player.STATE_READY) {
                player.removeListener(this)
                outer.reportState(player, callback)
            }
        }
    }

    /**
     * Releases resources held by this handler.
     */
    override fun release() {
        release2()
    }

}
