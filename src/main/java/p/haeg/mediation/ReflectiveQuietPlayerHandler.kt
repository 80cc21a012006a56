package p.haeg.mediation

/**
 * Handles player logic for mediation ad objects that support
 * configuring a "quiet" playback state via a reflective method call.
 *
 * This class is useful for SDKs that do not expose a strongly typed player API,
 * but instead offer a method like `setIsQuiet(true)` to suppress audio.
 */
internal class ReflectiveQuietPlayerHandler(
    playerParams: PlayerParams
) : PlayerLoader(playerParams), AdRenderer {

    /**
     * Loads the ad module object and attempts to invoke a method named "setIsQuiet"
     * with a boolean argument of `true`, enforcing a quiet playback state.
     *
     * @param moduleObject The mediation SDK object that may support a "setIsQuiet" method.
     * @param callback Not used in this handler but included for consistency.
     */
    override fun loadAd(moduleObject: Any?, callback: AdCallback3) {
        if (!AdMuteUtils.isMuteRequired()) return

        if (moduleObject != null) {
            ReflectionUtils.search(moduleObject, 4) { o -> o.javaClass.methods.any { it.name == "setIsQuiet" } }?.value?.let {
                try {
                    val methods = it::class.java.methods
                    val setIsQuiet = methods.filter { method ->
                        method.name == "setIsQuiet"
                    }
                    val mute = setIsQuiet.getOrNull(0)

                    mute?.invoke(it, true)
                } catch (e: Exception) {
                    // Reflection failures are ignored
                }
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
