/*
 * Holds shared config objects and starts their refresh. sdkConfig is applied on the service
 * dispatcher, and when that job ends the services start with the block-list config, sdkConfig and
 * the registry.
 */
package p.haeg.mediation

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

object SdkConfigHolder {
    val blockListProvider = JsonStorage(RemoteConfigRepository())
    val blockListConfig = blockListProvider.baseJsonConfig as RemoteConfigRepository
    val sdkConfigProvider = JsonStorage(SdkConfig())
    val sdkConfig = sdkConfigProvider.baseJsonConfig as SdkConfig
    val configRegistry = WrapperScriptLoader()

    fun startConfigRefresh(
        serviceCoroutineDispatcher: CoroutineDispatcher,
        callbackCoroutineDispatcher: CoroutineDispatcher,
        ahCallback: AdCallback2,
    ) {
        ScopeHolder.lazyScope.launch(serviceCoroutineDispatcher) {
            sdkConfig.applyConfig(null)
        }.invokeOnCompletion {
            ServiceRunner.startServices(
                serviceCoroutineDispatcher,
                callbackCoroutineDispatcher,
                ahCallback,
                blockListConfig,
                sdkConfig,
                configRegistry
            )
        }
    }
}
