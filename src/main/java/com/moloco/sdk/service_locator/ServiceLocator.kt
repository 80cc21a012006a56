/*
 * Provides services through read-only properties that ask ServiceModules for them. It also holds
 * one process-wide ServiceLocator in its companion object. Callers must assign component before
 * they read it. Otherwise a lateinit access exception is thrown, so isInitialized is the check to
 * use first.
 */
package com.moloco.sdk.service_locator

import android.annotation.SuppressLint
import android.content.Context
import com.moloco.sdk.Init.SDKInitResponse
import com.moloco.sdk.internal.SdkComponent
import com.moloco.sdk.internal.services.CoreServices
import com.moloco.sdk.internal.services.DeviceInfo
import com.moloco.sdk.internal.services.init.InitConfig
import com.moloco.sdk.internal.services.init.InitService
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.Renderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.RendererServices
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CoreService

class ServiceLocator(
    val context: Context
) {
    /**
     * Each property here is computed: it calls its module on every read and stores nothing in this
     * class.
     */
    val coreServices: CoreServices
        get() = ServiceModules.CoreServicesModule.coreServices()

    val deviceInfo: DeviceInfo
        get() = ServiceModules.DeviceInfoModule.deviceInfo()

    val rendererServices: RendererServices
        get() = ServiceModules.RendererModule.rendererServices()

    val initService: InitService
        get() = ServiceModules.InitModule.initService()

    val initConfig: InitConfig
        get() = ServiceModules.InitModule.initConfig()

    val coreService: CoreService
        get() = ServiceModules.DevKitServicesModule.coreService()

    val renderer: Renderer
        get() = ServiceModules.RendererModule.renderer()

    /**
     * The SdkComponent is built from the init response passed in, so it can only be built once
     * that response is available.
     */
    fun sdkComponent(initResponse: SDKInitResponse): SdkComponent =
        ServiceModules.InitModule.sdkComponent(initResponse)

    companion object {
        // The lint check is suppressed because this static field holds a ServiceLocator, which
        // keeps a Context.
        @SuppressLint("StaticFieldLeak")
        lateinit var component: ServiceLocator

        /**
         * Returns true if [component] has been initialized; otherwise, false.
         */
        val isInitialized: Boolean
            get() = ::component.isInitialized
    }
}
