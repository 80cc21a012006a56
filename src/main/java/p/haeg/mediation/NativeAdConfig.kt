/*
 * Reads the native-ad config section and, after the base class has parsed its part, adds two
 * optional sub-objects, j_data and l_page, which are parsed with gson into detail objects. A
 * missing key or absent json yields a default-constructed object, so after parseAll both getters
 * return a value.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

internal class NativeAdConfig(jsonObject: JSONObject?) : AdNetworkConfig(jsonObject, "native") {

    private lateinit var jsonData: RefJsonConfigAdNetworksDetails
    private lateinit var landingPage: RefStringConfigAdNetworksDetails

    override fun parseAll() {
        super.parseAll()
        loadJsonData()
        loadLandingPage()
    }

    /**
     * Both fields are lateinit, so calling these getters before parseAll or the matching setter
     * throws UninitializedPropertyAccessException.
     */
    fun getJsonData(): RefJsonConfigAdNetworksDetails = jsonData
    fun getLandingPage(): RefStringConfigAdNetworksDetails = landingPage

    fun setJsonData(value: RefJsonConfigAdNetworksDetails) {
        jsonData = value
    }

    fun setLandingPage(value: RefStringConfigAdNetworksDetails) {
        landingPage = value
    }

    fun loadJsonData() {
        // The JSONObject is turned back into a string so gson can map it onto the details class.
        val jsonData = json
            ?.optJSONObject("j_data")
            ?.toString()
            ?.let { gson.fromJson(it, RefJsonConfigAdNetworksDetails::class.java) }
        setJsonData(jsonData ?: RefJsonConfigAdNetworksDetails())
    }

    fun loadLandingPage() {
        val landingPage = json
            ?.optJSONObject("l_page")
            ?.toString()
            ?.let { gson.fromJson(it, RefStringConfigAdNetworksDetails::class.java) }
        setLandingPage(landingPage ?: RefStringConfigAdNetworksDetails())
    }
}
