/*
 * Mutes the video of a Bigo Ads MediaView found in a rewarded ad and reports the result. loadAd
 * checks that muting is required and the SDK classes exist, loadAndDeliver from PlayerLoader
 * supplies the MediaView, and the callback gets a PlayerInfo with the volume state.
 */
package p.haeg.mediation

import sg.bigo.ads.api.MediaView
import sg.bigo.ads.api.VideoController

class RewardedMediaConfig(
    params: PlayerParams,
) : PlayerLoader(params), AdRenderer {

    override fun loadAd(adObj: Any?, callback: AdCallback3) {
        // Returns early when muting is not required or MediaView is absent, so no callback fires.
        if (!isMediaViewAvailable(adObj)) return
        if (adObj == null) return
        loadAndDeliver(
            extract = MediaView::class.java,
            fromObject = adObj
        ) { mediaView ->
            if (AdUtils.isClassPresentCached("sg.bigo.ads.api.VideoController")) {
                // If mediaView or its controller is null, nothing is muted and the callback is not
                // called.
                mediaView?.videoController?.let { applyMuteState(it, callback) }
            }
        }
    }

    private fun isMediaViewAvailable(adObj: Any?): Boolean {
        return if (AdMuteUtils.isMuteRequired()) {
            AdUtils.isClassPresentCached("sg.bigo.ads.api.MediaView")
        } else {
            false
        }
    }

    private fun applyMuteState(controller: VideoController, callback: AdCallback3) {
        val muteState = toggleMute(controller)
        notifyMuteState(callback, muteState)
    }

    /**
     * Returns the state found before acting. An unmuted controller is muted and UnMuted is
     * reported; an already muted one is left alone and Muted is reported.
     */
    private fun toggleMute(controller: VideoController): VolumeState {
        return if (!controller.isMuted) {
            controller.mute(true)
            VolumeState.UnMuted
        } else {
            VolumeState.Muted
        }
    }

    private fun notifyMuteState(callback: AdCallback3, muteState: VolumeState) {
        callback.onResult(PlayerInfo(muteState, true))
    }

    /**
     * Cleanup is delegated to PlayerLoader.
     */
    override fun release() {
        release2()
    }

}
