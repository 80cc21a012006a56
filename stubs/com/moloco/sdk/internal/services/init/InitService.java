// Stand-in for Moloco's init service (no reachable registry serves the SDK); handed out by ServiceModules.
package com.moloco.sdk.internal.services.init;

public class InitService {
}
