package p.haeg.mediation

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

object SdkConfigHolder {
    val blockListProvider = JsonStorage(BlockListConfig())
    val blockListConfig = blockListProvider.getBaseJsonConfig() as BlockListConfig
    val sdkConfigProvider = JsonStorage(SdkConfig())
    val sdkConfig = sdkConfigProvider.getBaseJsonConfig() as SdkConfig
    val configRegistry = WrapperScriptLoader()

    fun startConfigRefresh(
        serviceCoroutineDispatcher: CoroutineDispatcher,
        callbackCoroutineDispatcher: CoroutineDispatcher,
        ahCallback: AhCallback,
    ) {
        ScopeHolder.getLazyScope().launch(serviceCoroutineDispatcher) {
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
