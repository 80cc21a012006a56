// Stand-in for IronSource / LevelPlay, which no reachable registry serves: only what the project calls.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
}
