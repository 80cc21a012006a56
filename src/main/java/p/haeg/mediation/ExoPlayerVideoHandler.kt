/*
 * Mutes an ExoPlayer found inside an ad and reports whether it had been audible. loadAd acts only
 * when muting is required and the ExoPlayer class is present. It starts a DynamicPoller that
 * searches the ad object by reflection, with timing and search paths from extraConfig. A player
 * that is already playing is muted at once. Otherwise a one-shot listener waits for STATE_READY.
 * The callback then receives a PlayerInfo with the earlier volume state and the player's duration.
 */
package p.haeg.mediation

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import kotlinx.coroutines.Dispatchers

internal open class ExoPlayerVideoHandler(
    private val extraConfig: ExtraAdConfig?,
    playerParams: PlayerParams,
    private val playerSdk: AdObjectType? = null
) : PlayerLoader(playerParams), AdRenderer {

    override fun loadAd(adObject: Any?, callback: AdCallback3) {
        // In these cases no poll starts and the callback is never called.
        if (!AdMuteUtils.isMuteRequired()) return
        if (!AdUtils.isClassPresentCached("com.google.android.exoplayer2.ExoPlayer")) return

        adObject?.let {
            startPoller(adObject) { player ->
                waitForPlaybackStart(player, callback)
            }
        }
    }

    private fun waitForPlaybackStart(
        player: ExoPlayer?,
        adCallback: AdCallback3
    ) {
        // A null player from the poller ends here without any report.
        player?.let {
            if (player.isPlaying) {
                reportPlayerState(
                    player,
                    adCallback
                )
            } else {
                // Guards the Player.Listener reference below, in case the class is absent.
                if (!AdUtils.isClassPresentCached("com.google.android.exoplayer2.Player")) return
                try {
                    // The listener removes itself on the first STATE_READY, so muting and
                    // reporting happen only once. Other states are ignored.
                    player.addListener(object : Player.Listener {
                        override fun onPlaybackStateChanged(playbackState: Int) {
                            super.onPlaybackStateChanged(playbackState)
                            if (playbackState == Player.STATE_READY) {
                                player.removeListener(this)
                                reportPlayerState(
                                    player,
                                    adCallback
                                )
                            }
                        }
                    })
                } catch (e: Exception) {
                    // If registration fails it is logged, and the callback receives nothing.
                    Logger2.logException(e)
                }
            }
        }
    }

    private fun reportPlayerState(
        player: ExoPlayer,
        adCallback: AdCallback3
    ) {
        val volumeState = muteAndGetVolumeState(player)
        // Duration is read after muting. wasAbleToMute is reported as true every time.
        sendVolumeState(adCallback, volumeState, player.duration)
    }

    // Mutes an audible player and reports the volume state it had before
    private fun muteAndGetVolumeState(it: ExoPlayer): VolumeState {
        // For example, volume 0.5 is set to 0 and UnMuted is reported, while volume 0 is left as
        // is and Muted is reported.
        return if (it.volume != 0f) {
            it.volume = 0f
            VolumeState.UnMuted
        } else {
            VolumeState.Muted
        }
    }

    private fun sendVolumeState(
        adCallback: AdCallback3,
        volumeState: VolumeState,
        duration: Long
    ) {
        adCallback.onResult(
            PlayerInfo(
                initialPlaybackState = volumeState,
                wasAbleToMute = true,
                duration = duration
            )
        )
    }

    private fun startPoller(adObject: Any?, resultCallback: (ExoPlayer?) -> Unit) {
        // Without exoplayerDynamicPoller config, no poller is created and resultCallback never
        // runs.
        extraConfig?.exoplayerDynamicPoller?.let {
            // The search runs on Dispatchers.Default and results come back on Dispatchers.Main,
            // where the player is then read and muted. playerSdk overrides the reflection id when
            // it is given.
            DynamicPoller.create(
                PollerConfig(
                    delayMs = it.initialDelayMS,
                    periodMs = it.timeoutMS,
                    retryCount = it.delayMultiplayer,
                    coroutineScope = playerParams.coroutineScope,
                    pollerDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    primaryId = playerParams.sharedPrefKeyForStats,
                    secondaryId = playerParams.sharedPrefKeyForStats
                ),
                content = {
                    ReflectionUtils.searchObject(
                        playerSdk ?: playerParams.reflectionId,
                        ExoPlayer::class.java,
                        adObject,
                        extraConfig?.exoplayer?.md
                    )
                }, resultCallback
            )
        }
    }

    override fun release() = release2()
}
