/*
 * Pairs an enricher key with a function that produces its value, which may be null.
 */
package p.haeg.mediation

data class DataEnricherParams(
    val type: EnricherKey,
    val function: () -> Any?
)
