/*
 * Reads and enforces the audio state of an ExoPlayer-based video ad when muting is required.
 * loadAd finds the SimpleExoPlayer behind the ad object and waits until it is playing or ready. It
 * then mutes the player and reports the earlier volume state and the duration through the
 * callback. When that player class is absent or no player is found, the work goes to an
 * AdEventTracker built from the uncacheable params.
 */
package p.haeg.mediation

import com.mbridge.msdk.playercommon.exoplayer2.Player
import com.mbridge.msdk.playercommon.exoplayer2.SimpleExoPlayer

class PlayerStateTracker(playerParams: PlayerParams) : PlayerLoader(playerParams), AdRenderer {

    private val playerParams2 by lazy {
        // Built once on first use and shared by both fallback paths.
        playerParams.copy(reflectionId = AdObjectType.UNCACHEABLE)
    }

    override fun loadAd(obj: Any?, listener: AdCallback3) {
        // When muting is not required nothing runs and the listener is never called.
        if (AdMuteUtils.isMuteRequired()) {
            if (AdUtils.isClassPresentCached("com.mbridge.msdk.playercommon.exoplayer2.SimpleExoPlayer")) {
                if (obj != null) {
                    loadAndDeliver(SimpleExoPlayer::class.java, obj, callback = { exoPlayer ->
                        exoPlayer?.let { player ->
                            if (player.isPlaying) {
                                reportState(player, listener)
                            } else {
                                if (!AdUtils.isClassPresentCached("com.mbridge.msdk.playercommon.exoplayer2.Player")) return@loadAndDeliver
                                try {
                                    player.addListener(object : Player.DefaultEventListener() {
                                        override fun onPlayerStateChanged(
                                            playWhenReady: Boolean,
                                            playbackState: Int
                                        ) {
                                            if (playbackState == Player.STATE_READY) {
                                                // Removed before reporting so later ready
                                                // transitions do not mute and report again.
                                                player.removeListener(this)
                                                reportState(player, listener)
                                            }
                                        }
                                    })
                                } catch (e: Exception) {
                                    Logger2.logError(e)
                                }
                            }
                        } ?: AdEventTracker(playerParams2).loadAd(obj, listener)
                    })
                }
            } else {
                AdEventTracker(playerParams2).loadAd(obj, listener)
            }
        }
    }

    private fun reportState(player: SimpleExoPlayer, listener: AdCallback3) {
        sendResult(listener, getVolumeState(player), player.duration)
    }

    private fun getVolumeState(player: SimpleExoPlayer) = if (player.volume != 0F) {
        // Reports the state before muting: a volume of 0.5 is set to 0 and yields UnMuted, while a
        // volume already at 0 yields Muted.
        player.volume = 0F
        VolumeState.UnMuted
    } else {
        VolumeState.Muted
    }

    private fun sendResult(listener: AdCallback3, volumeState: VolumeState, duration: Long) {
        listener.onResult(PlayerInfo(volumeState, true, duration))
    }

    override fun release() {
        release2()
    }
}
