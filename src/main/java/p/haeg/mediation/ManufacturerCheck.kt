/*
 * True unless the manufacturer contains "fujitsu" in any case; a null manufacturer gives true.
 */
package p.haeg.mediation

import android.os.Build

object ManufacturerCheck : () -> Boolean {
    override fun invoke(): Boolean = !(Build.MANUFACTURER?.contains("fujitsu", ignoreCase = true) ?: false)
}
