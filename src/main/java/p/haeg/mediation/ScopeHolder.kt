/*
 * Hands out coroutine scopes that each combine a SupervisorJob, Dispatchers.Default and
 * NetworkUtils.exceptionHandler, so one failing child does not cancel its siblings. createScope
 * and createBackgroundScope build a new scope per call, while lazyScope is one shared instance
 * built on first access.
 */
package p.haeg.mediation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

object ScopeHolder {

    private val scopeLazy = lazy {
        buildScope()
    }

    fun createScope(): CoroutineScope {
        return buildScope()
    }

    fun createBackgroundScope(): CoroutineScope {
        return buildScope()
    }

    val lazyScope: CoroutineScope get() = scopeLazy.value

    private fun buildScope(): CoroutineScope {
        return CoroutineScope(SupervisorJob() + Dispatchers.Default + NetworkUtils.exceptionHandler)
    }

    fun cancelScope(scope: CoroutineScope?) {
        // Null scopes and scopes already cancelled are skipped.
        if (scope != null && scope.isActive) {
            scope.cancel()
        }
    }
}
