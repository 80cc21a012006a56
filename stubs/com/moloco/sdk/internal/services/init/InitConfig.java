// Stand-in for Moloco's init config (no reachable registry serves the SDK); handed out by ServiceModules.
package com.moloco.sdk.internal.services.init;

public class InitConfig {
}
