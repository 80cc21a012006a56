/*
 * Ad config built from JSON, passing the name "rewarded" to its base class.
 */
package p.haeg.mediation

import org.json.JSONObject

class RewardedAdParams(obj: JSONObject?) : AdConfig(obj, "rewarded")
