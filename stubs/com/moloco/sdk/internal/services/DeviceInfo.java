// Stand-in for Moloco's device info (no reachable registry serves the SDK); handed out by ServiceModules.
package com.moloco.sdk.internal.services;

public class DeviceInfo {
}
