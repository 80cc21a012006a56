/*
 * Checks that ServiceLocator reports itself uninitialised until component is assigned. Each
 * locator property must return the very instance its ServiceModules factory returns, which holds
 * only if those factories hand out shared objects. sdkComponent keeps the exact init response it
 * is given.
 */
package com.moloco.sdk.service_locator

import com.moloco.sdk.Init
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ServiceLocatorTest {
    @Test
    fun componentHandsOutTheModulesServices() {
        // This check holds only while nothing earlier in the process has set component.
        assertFalse(ServiceLocator.isInitialized)
        ServiceLocator.component = ServiceLocator(RuntimeEnvironment.getApplication())
        assertTrue(ServiceLocator.isInitialized)

        val locator = ServiceLocator.component
        assertSame(ServiceModules.CoreServicesModule.coreServices(), locator.coreServices)
        assertSame(ServiceModules.DeviceInfoModule.deviceInfo(), locator.deviceInfo)
        assertSame(ServiceModules.RendererModule.rendererServices(), locator.rendererServices)
        assertSame(ServiceModules.RendererModule.renderer(), locator.renderer)
        assertSame(ServiceModules.InitModule.initService(), locator.initService)
        assertSame(ServiceModules.InitModule.initConfig(), locator.initConfig)
        assertSame(ServiceModules.DevKitServicesModule.coreService(), locator.coreService)
        val response = Init.SDKInitResponse()
        assertSame(response, locator.sdkComponent(response).initResponse)
    }
}
