// Stand-in for Presage's (Ogury's legacy) interstitial UI holder (no reachable registry serves the SDK);
// a Kotlin object because the project's PresageOptinVideo.kt uses it as a value.
package io.presage.interstitial.ui

object InterstitialUi
