/*
 * Pairs a status string with a network initialization listener; the companion is empty.
 */
package p.haeg.mediation

import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener

data class LevelPlayAdDetails(
    val status: String,
    val adNetworkListener: NetworkInitializationListener
) {
    companion object
}
