/*
 * Reads and writes BannerConfigResponse as a JSON object whose only known key, results, is parsed
 * as a list of UIConfig through a parameterized List adapter from Moshi. Other keys are skipped,
 * and a results key that is missing or null fails the parse.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class BannerConfigResponseJsonAdapter(moshi: Moshi) : JsonAdapter<BannerConfigResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("results")

  /**
   * Types.newParameterizedType keeps the element type, so each array element is decoded as a
   * UIConfig.
   */
  private val listOfUIConfigAdapter: JsonAdapter<List<UIConfig>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, UIConfig::class.java), emptySet(),
      "results")

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("BannerConfigResponse").append(')') }

  public override fun fromJson(reader: JsonReader): BannerConfigResponse {
    var results: List<UIConfig>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null for results throws at once. An empty array is accepted and yields an
        // empty list.
        0 -> results = listOfUIConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("results",
            "results", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return BannerConfigResponse(
        results = results ?: throw Util.missingProperty("results", "results", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: BannerConfigResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("results")
    listOfUIConfigAdapter.toJson(writer, value_.results)
    writer.endObject()
  }
}
