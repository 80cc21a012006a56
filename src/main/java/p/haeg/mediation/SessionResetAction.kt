/*
 * Reads the session id and start time so both lazy values become fixed.
 */
package p.haeg.mediation

object SessionResetAction : () -> Unit {
    override fun invoke() {
        SdkSession.getSessionUuid()
        SdkSession.getSessionStartMillis()
    }
}
