/*
 * Holds a country, its code, a region and a list of states, where the list is read from the JSON
 * key state.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BehaviorLocation(
    @param:Json(name = "country")
    val country: String,
    @param:Json(name = "countryCode")
    val countryCode: String,
    @param:Json(name = "region")
    val region: String,
    @param:Json(name = "state")
    val states: List<String>
)
