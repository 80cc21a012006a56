// Stand-in for IronSource / LevelPlay, which no reachable registry serves: only what the project calls.
package com.ironsource.mediationsdk.adunit.adapter.listener;

public interface NetworkInitializationListener {
}
