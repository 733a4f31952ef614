/*
 * Reads and writes TrackingTechnologiesResponse as a JSON object with a single "results" key. Each
 * list element is handled by the list adapter Moshi supplies for TrackingTechnologyResult, so
 * rules for each item live there. Keys not listed are skipped, and a null or absent "results"
 * throws.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TrackingTechnologiesResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TrackingTechnologiesResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("results")

  /**
   * newParameterizedType builds the full List<TrackingTechnologyResult> type, so Moshi returns an
   * adapter for the list and its elements rather than a raw List.
   */
  private val listOfTrackingTechnologyResultAdapter:
      JsonAdapter<List<TrackingTechnologyResult>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      TrackingTechnologyResult::class.java), emptySet(), "results")

  /**
   * The capacity 50 is the exact label length: 21 characters, then 28 for the type name, then 1
   * for the closing parenthesis.
   */
  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("TrackingTechnologiesResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): TrackingTechnologiesResponse {
    var results: List<TrackingTechnologyResult>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null throws here, but an empty array passes as an empty list.
        0 -> results = listOfTrackingTechnologyResultAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("results", "results", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return TrackingTechnologiesResponse(
        results = results ?: throw Util.missingProperty("results", "results", reader)
    )
  }

  /**
   * Writing null throws instead of emitting a JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: TrackingTechnologiesResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("results")
    listOfTrackingTechnologyResultAdapter.toJson(writer, value_.results)
    writer.endObject()
  }
}
