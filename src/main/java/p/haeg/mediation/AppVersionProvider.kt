/*
 * Returns the host app's version name, an empty string when none is found, or null without a
 * context.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AppHarbr

object AppVersionProvider : () -> String? {
    override fun invoke(): String? {
        return AppHarbr.getContext()?.let { context ->
            AppHarbr.getContext()?.packageManager?.getPackageInfo(context.packageName, 0)?.versionName ?: ""
        }
    }
}
