package p.haeg.mediation

object ReflectionAdInspector {

    /**
     * Checks if the given ad is ready to display
     * based on the interstitialAdUnitState field.
     */
    fun isReadyToDisplay(ad: Any): Boolean {
        val field = ReflectionHelper.findDeclaredField(ad::class.java, "interstitialAdUnitState")
        return field?.let {
            it.isAccessible = true
            val value = it.get(ad)
            value?.toString() == "READY_TO_DISPLAY_PREBID"
        } ?: false
    }

    /**
     * Extracts the gamAdUnitId field from the given ad.
     */
    fun getGamAdUnitId(ad: Any): String? {
        val field = ReflectionHelper.findDeclaredField(ad::class.java, "gamAdUnitId") ?: return null
        field.isAccessible = true
        return field.get(ad) as? String
    }
}
