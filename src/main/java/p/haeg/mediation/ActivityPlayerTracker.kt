/*
 * Finds a player view inside an Activity by the configured class names and passes its first child
 * to the parent tracker's loadAd, returning silently when any lookup fails.
 */
package p.haeg.mediation

import android.app.Activity
import android.view.ViewGroup

class ActivityPlayerTracker(params: PlayerParams) : AdEventTracker(params) {

    override fun loadAd(adObject: Any?, callback: AdCallback3) {
        val activity = adObject as? Activity ?: return
        val playerView = ViewFinder.findByClassName(
            activity,
            playerConfig.playerViewPackageKeys.toTypedArray()
        ) as? ViewGroup ?: return

        val videoView = playerView.getChildAt(0)
        videoView?.let {
            super.loadAd(it, callback)
        }
    }
}
