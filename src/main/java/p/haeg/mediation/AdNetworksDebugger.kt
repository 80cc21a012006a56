/*
 * Logs an ASCII debug table of the integrated ad networks. The header shows the SDK version,
 * config values from SdkConfigHolder, the RemoteConfig block-all flag and the session API key.
 * Each map entry then adds a row with its name, core SDK version, supported version range and
 * status, and appendPadded centres each cell so the rows line up under the header.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import java.util.TreeMap

object AdNetworksDebugger {

    fun printDebugTable(integratedAdnetworks: TreeMap<AdSdk, AdapterBase>) {
        val builder = StringBuilder()
        builder.append(
            " \n" +
                    "                  \n" +
                    "                         +--------------------------------------------------------------------+\n" +
                    "                         |##########                    ADKEEPER                    ##########|\n" +
                    "                         |##########             AD NETWORKS DEBUGGER               ##########|\n" +
                    "                         |##########             SDK Version - 2.23.0               ##########|\n" +
                    "                         |##########           Config - ${SdkConfigHolder.sdkConfigProvider.getString("config_js", "")}, ${SdkConfigHolder.sdkConfigProvider.getString("config_ts")}         ##########|\n" +
                    "                         |##########       Is Debug With Block All - ${RemoteConfig.isBlockAll}          ##########|\n" +
                    "                         |########## API KEY - ${SdkSession.apiKey} ##########|\n" +
                    "                         +--------------------------------------------------------------------+\n" +
                    "     +--------------------------------------------------------------------------------------------------------+\n" +
                    "     |         NETWORKS        |   Core SDK Version  |      Supported SDK Versions    |        Status         |\n" +
                    "     ----------------------------------------------------------------------------------------------------------"
        )

        // TreeMap iterates in ascending key order, so rows come out sorted by AdSdk, not by
        // insertion.
        integratedAdnetworks.entries.forEach {
            builder.append("\n").append("     |")

            // Four networks get a current brand name with the older one in brackets; every other
            // network prints its display name in upper case.
            val prettyName: String = when (it.key) {
                AdSdk.VUNGLE -> "LiftoffMonetize(Vungle)"
                AdSdk.FYBER -> "DTExchange (Fyber)"
                AdSdk.FACEBOOK -> "Meta (Facebook)"
                AdSdk.MYTARGET -> "VK Ad (MyTarget)"
                else -> it.key.displayName.uppercase()
            }

            // The widths 25, 21, 32 and 23 equal the inner widths of the four header columns, so
            // change them together.
            appendPadded(prettyName, 25, builder)
            appendPadded(it.value.getSdkVersion(), 21, builder)
            appendPadded(it.value.adVersionRange, 32, builder)
            appendPadded(it.value.status.toString(), 23, builder)
        }
        builder.append("\n").append("     +--------------------------------------------------------------------------------------------------------+")

        builder.append("\n").append("  ")

        Logger2.logMessage(builder.toString())
    }

    /**
     * Centres str in paddedLength characters and then closes the cell with a bar. There are
     * availableSpace / 2 leading spaces and the same number of trailing spaces, plus one more when
     * availableSpace is odd. "ADMOB" in 25 leaves 20 free, so 10 spaces go on each side; a
     * 4-character name gets 10 before and 11 after. The width is exact when at least two spaces
     * are free; a longer str gets no leading space and overflows the column.
     */
    private fun appendPadded(str: String, paddedLength: Int, builder: StringBuilder) {
        val availableSpace = paddedLength - str.length
        val halfPadded = (availableSpace / 2) - 1
        builder.appendSpaces(halfPadded)
        builder.append(str)
        builder.appendSpaces(halfPadded - 1)
        builder.append(" ")
        if (availableSpace % 2 != 0) {
            builder.append(" ")
        }
        builder.append("|")
    }

    // Appends repeatCount + 1 spaces; nothing for a negative count.
    private fun StringBuilder.appendSpaces(repeatCount: Int) {
        for (i in 0..repeatCount) {
            append(" ")
        }
    }
}
