/*
 * Writes test lines to Android's info log under one tag. logError adds the error icon and the
 * stored text, then sets enabled.
 */
package p.haeg.mediation

import android.util.Log

abstract class SdkTestLogger {

    companion object {
    }

    var enabled = false
    var text = ""
    fun logError(text: String): Unit {
        Log.i("[AppHarbrSDKTest]", LogType.ERROR.iconText + text + " " + this.text)
        enabled = true
    }

    fun logInfo(text: String): Unit{
        Log.i("[AppHarbrSDKTest]",text)
    }
}
