/*
 * Groups the reflection ids for a native ad's JSON, object and custom object; the short
 * constructor leaves the last two null.
 */
package p.haeg.mediation

data class NativeAdReflectionIds(
    val jsonReflectionId: AdObjectType,
    val objectReflectionId: AdObjectType?,
    val customObjectReflectionId: AdObjectType?,
) {
    constructor(
        jsonReflectionId: AdObjectType,
    ) : this(
        jsonReflectionId = jsonReflectionId,
        objectReflectionId = null,
        customObjectReflectionId = null,
    )
}
