/*
 * Holds a user location: country and region are required, while state defaults to "unknown" when
 * its key is absent.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserLocationDto(
  @Json(name = "state")
  val state: String = "unknown",

  @Json(name = "country")
  val country: String,

  @Json(name = "region")
  val region: String
)
