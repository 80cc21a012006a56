// Stand-in for Moloco's service modules (no reachable registry serves the SDK), which the project's
// ServiceLocator.kt delegates to: each module hands out one instance of its service.
package com.moloco.sdk.service_locator;

import com.moloco.sdk.Init.SDKInitResponse;
import com.moloco.sdk.internal.SdkComponent;
import com.moloco.sdk.internal.services.CoreServices;
import com.moloco.sdk.internal.services.DeviceInfo;
import com.moloco.sdk.internal.services.init.InitConfig;
import com.moloco.sdk.internal.services.init.InitService;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.Renderer;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.RendererServices;
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CoreService;

/**
 * Each nested module makes its services once, as static finals when the module class loads, and
 * returns that same instance on every call; sdkComponent alone builds a new SdkComponent around
 * the given init response each time.
 */
public final class ServiceModules {
    private ServiceModules() {
    }

    public static final class CoreServicesModule {
        private static final CoreServices CORE_SERVICES = new CoreServices();

        public static CoreServices coreServices() {
            return CORE_SERVICES;
        }
    }

    public static final class DeviceInfoModule {
        private static final DeviceInfo DEVICE_INFO = new DeviceInfo();

        public static DeviceInfo deviceInfo() {
            return DEVICE_INFO;
        }
    }

    public static final class RendererModule {
        private static final RendererServices RENDERER_SERVICES = new RendererServices();
        private static final Renderer RENDERER = new Renderer();

        public static RendererServices rendererServices() {
            return RENDERER_SERVICES;
        }

        public static Renderer renderer() {
            return RENDERER;
        }
    }

    public static final class InitModule {
        private static final InitService INIT_SERVICE = new InitService();
        private static final InitConfig INIT_CONFIG = new InitConfig();

        public static InitService initService() {
            return INIT_SERVICE;
        }

        public static InitConfig initConfig() {
            return INIT_CONFIG;
        }

        public static SdkComponent sdkComponent(SDKInitResponse initResponse) {
            return new SdkComponent(initResponse);
        }
    }

    public static final class DevKitServicesModule {
        private static final CoreService CORE_SERVICE = new CoreService();

        public static CoreService coreService() {
            return CORE_SERVICE;
        }
    }
}
