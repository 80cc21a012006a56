/*
 * Mutes a Unity Ads video player found in an activity and reports the player's prior volume state
 * and duration. loadAd does nothing unless muting is required, the Unity VideoPlayerView class is
 * present, and such a view is found in the container. In that case it mutes the player through
 * resolveMuteState and passes the result to the callback.
 */
package p.haeg.mediation

import android.app.Activity
import com.unity3d.services.ads.video.VideoPlayerView

class UnityVideoVolumeProvider(playerParams: PlayerParams) :
    AdPlayerConfigHolder(playerParams),
    AdRenderer {

    override fun release() {
    }

    override fun loadAd(adContainer: Any?, callback: AdCallback3) {
        if (!AdMuteUtils.isMuteRequired()) return
        if (!AdUtils.isClassPresentCached("com.unity3d.services.ads.video.VideoPlayerView")) return
        val playerView =
            ViewFinder.findByClassName(adContainer as? Activity, arrayOf("com.unity3d.services.ads.video.VideoPlayerView")) as? VideoPlayerView ?: return
        val volumeState = resolveMuteState(playerView)
        val duration = playerView.duration
        sendVolumeState(callback, volumeState, duration)
    }

    fun sendVolumeState(
        adCallback: AdCallback3,
        volumeState: VolumeState,
        duration: Long
    ) {
        adCallback.onResult(PlayerInfo(volumeState, true, duration))
    }

    // Mutes the player if it is not muted yet and reports the state it had before
    fun resolveMuteState(playerView: VideoPlayerView): VolumeState {
        if (playerView.volume != 0f) {
            playerView.volume = 0f
            return VolumeState.UnMuted
        }
        return VolumeState.Muted
    }
}
