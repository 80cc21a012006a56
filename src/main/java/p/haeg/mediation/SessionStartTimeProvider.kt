package p.haeg.mediation

import java.util.UUID

/** Gives the id of the session that starts when it is first asked for. */
object SessionStartTimeProvider : () -> UUID {
    override fun invoke(): UUID = UUID.randomUUID()
}
