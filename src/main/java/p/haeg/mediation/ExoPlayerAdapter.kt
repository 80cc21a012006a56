/*
 * Stops ExoPlayer instances that AdPlayerDataCoordinator hands to block. The player is stopped and
 * its media items cleared at once. A listener then repeats this each time the player reaches
 * STATE_READY, which undoes any later preparation. Every step checks for the ExoPlayer class
 * first, and release passes cleanup on to the coordinator.
 */
package p.haeg.mediation

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player

class ExoPlayerAdapter(
    eventBus: EventBus,
    playerParams: PlayerParams,
) : PlayerLoader(playerParams) {

    /**
     * block is passed as a function reference, so the coordinator decides when and with which
     * instance it runs.
     */
    private val playerHelper = AdPlayerDataCoordinator(eventBus, playerParams, ::block)


    fun block(instance: Any?) {
        if (instance != null) {
            if (AdUtils.isClassPresentCached("com.google.android.exoplayer2.ExoPlayer")) {
                loadAndDeliver(ExoPlayer::class.java, instance) { player ->
                    (player as? ExoPlayer)?.let {
                        stopAndClearPlayer(it)
                        if (AdUtils.isClassPresentCached("com.google.android.exoplayer2.Player")) {
                            try {
                                // The anonymous listener keeps no other reference, so it stays on
                                // the player for as long as that player lives.
                                it.addListener(object : Player.Listener {
                                    override fun onPlaybackStateChanged(playbackState: Int) {
                                        super.onPlaybackStateChanged(playbackState)
                                        if (playbackState == Player.STATE_READY) {
                                            stopAndClearPlayer(it)
                                        }
                                    }
                                })
                            } catch (e: Exception) {
                                // A failure while adding the listener is logged rather than
                                // thrown, so the first stop still stands.
                                Logger2.logException(e)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun stopAndClearPlayer(player: ExoPlayer) {
        player.stop()
        player.clearMediaItems()
    }

    fun release() {
        playerHelper.release()
    }

}
