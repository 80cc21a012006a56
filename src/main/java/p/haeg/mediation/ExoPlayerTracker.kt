/*
 * Mutes an ExoPlayer found on an ad object and reports its volume state, duration and media URI
 * through the callback. Nothing runs unless muting is required and the ExoPlayer class is present;
 * loadAndDeliver resolves the player, the volume is recorded before muting, and the report goes
 * out at once if the player is playing, otherwise on its first ready state.
 */
package p.haeg.mediation

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player

class ExoPlayerTracker(playerParams: PlayerParams) : PlayerLoader(playerParams), AdRenderer {

    // The volume the ad started with; muting it first must not hide that it played with sound.
    private var initialState: VolumeState? = null

    companion object Factory {
        private const val EXO_CLASS_NAME = "com.google.android.exoplayer2.ExoPlayer"
        private const val EXO_PLAYER_CLASS_NAME = "com.google.android.exoplayer2.Player"
    }

    override fun loadAd(adObject: Any?, callback: AdCallback3) {
        if (!AdMuteUtils.isMuteRequired()) return
        adObject ?: return
        if (!AdUtils.isClassPresentCached(EXO_CLASS_NAME)) return

        loadAndDeliver(ExoPlayer::class.java, adObject) { player ->
            player?.let { exoPlayer ->

                initialState = muteAndGetState(exoPlayer)

                // A player not yet playing is reported when it first reaches STATE_READY, and the
                // listener removes itself so it reports once; if the Player class is absent, no
                // listener is added and nothing is reported.
                if (exoPlayer.isPlaying) {
                    reportVolumeAndDuration(exoPlayer, callback)
                } else {
                    if (!AdUtils.isClassPresentCached(EXO_PLAYER_CLASS_NAME)) return@let
                    try {
                        exoPlayer.addListener(object : Player.Listener {
                            override fun onPlaybackStateChanged(state: Int) {
                                super.onPlaybackStateChanged(state)
                                if (state == Player.STATE_READY) {
                                    exoPlayer.removeListener(this)
                                    reportVolumeAndDuration(exoPlayer, callback)
                                }
                            }
                        })
                    } catch (e: Exception) {
                        Logger2.logError(e)
                    }
                }
            }
        }
    }

    // Report the player's volume state, duration and video URL to the callback
    private fun reportVolumeAndDuration(exoPlayer: ExoPlayer, callback: AdCallback3) {
        // The state recorded at load wins, so the report can say UnMuted although the player is
        // muted by then.
        sendPlayerState(callback, initialState ?: muteAndGetState(exoPlayer), exoPlayer.duration, exoPlayer.currentMediaItem?.localConfiguration?.uri?.toString())
    }

    // Mute the player and determine its volume state
    private fun muteAndGetState(exoPlayer: ExoPlayer): VolumeState {
        // A volume of 0.4 is set to 0 and reads UnMuted; a volume of 0 is left as is and reads
        // Muted.
        return if (exoPlayer.volume != 0f) {
            exoPlayer.volume = 0f
            VolumeState.UnMuted
        } else {
            VolumeState.Muted
        }
    }

    // Send player information to the callback
    private fun sendPlayerState(callback: AdCallback3, state: VolumeState, duration: Long, videoUrl: String?) {
        callback.onResult(PlayerInfo(state, true, duration, videoUrl))
    }

    override fun release() {
        release2()
    }
}
