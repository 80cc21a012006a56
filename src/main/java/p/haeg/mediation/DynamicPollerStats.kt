/*
 * Keeps the latest polling durations and drops the oldest one once the list exceeds maxStatsCount.
 */
package p.haeg.mediation

data class DynamicPollerStats(
    val polling_durations: MutableList<Long> = mutableListOf()
) {
    fun addDuration(duration: Long) {
        polling_durations.add(duration)
        if (polling_durations.size > AdConfigManager.getInstance().maxStatsCount) {
            polling_durations.removeFirst()
        }
    }

    fun getAverageDuration(minVal: Long) =
        if (polling_durations.isNotEmpty()) {
            // The mean is truncated to a whole Long; minVal stands in when nothing has been
            // recorded.
            polling_durations.average().toLong()
        } else {
            minVal
        }
}
