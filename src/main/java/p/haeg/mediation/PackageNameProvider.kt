/*
 * Returns the host app's package name, or null without an AppHarbr context.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AppHarbr

object PackageNameProvider : () -> String? {
    override fun invoke(): String? = AppHarbr.getContext()?.packageName
}
