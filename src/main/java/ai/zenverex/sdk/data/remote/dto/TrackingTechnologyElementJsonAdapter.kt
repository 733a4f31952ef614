/*
 * Converts a TrackingTechnologyElement to and from a JSON object whose only key is
 * "trackingTechnology", handing the nested value to a TrackingTechnologyDto adapter obtained from
 * the Moshi instance. Reading stores that value while scanning keys and builds the element only
 * after the object closes. Writing always emits the single key.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress(
    "REDUNDANT_PROJECTION",
    "RedundantExplicitType",
)
class TrackingTechnologyElementJsonAdapter(moshi: Moshi) : JsonAdapter<TrackingTechnologyElement>() {
  /**
   * selectName matches against this pre-encoded key list, returning 0 for "trackingTechnology" and
   * -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("trackingTechnology")

  private val trackingTechnologyDtoAdapter: JsonAdapter<TrackingTechnologyDto> =
      moshi.adapter(TrackingTechnologyDto::class.java, emptySet(), "trackingTechnology")

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("TrackingTechnologyElement").append(')')
  }

  public override fun fromJson(reader: JsonReader): TrackingTechnologyElement {
    var trackingTechnology: TrackingTechnologyDto? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null fails here at once instead of leaving the field unset; if the key
        // repeats, the last value read wins.
        0 -> trackingTechnology = trackingTechnologyDtoAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("trackingTechnology", "trackingTechnology", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key is reported only after endObject, as a missingProperty error carrying the
    // reader path.
    return TrackingTechnologyElement(
        trackingTechnology = trackingTechnology ?: throw
            Util.missingProperty("trackingTechnology", "trackingTechnology", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: TrackingTechnologyElement?) {
      // Only non-null values can be written; a nullable slot needs the adapter wrapped with
      // nullSafe().
      if (value == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("trackingTechnology")
      trackingTechnologyDtoAdapter.toJson(writer, value.trackingTechnology)
      writer.endObject()
  }
}
