package p.haeg.mediation

import com.ironsource.mediationsdk.impressionData.ImpressionData

/** Orders impressions by revenue, lowest first; an impression without revenue counts lowest. */
class ImpressionComparator : Comparator<ImpressionData> {
    override fun compare(a: ImpressionData, b: ImpressionData): Int =
        compareValues(a.revenue, b.revenue)
}
