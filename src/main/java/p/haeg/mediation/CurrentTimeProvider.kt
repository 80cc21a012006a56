/*
 * Returns wall-clock time in milliseconds and serves as a lazy initializer.
 */
package p.haeg.mediation

object CurrentTimeProvider : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
