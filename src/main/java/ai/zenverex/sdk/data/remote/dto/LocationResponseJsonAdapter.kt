/*
 * Converts LocationResponse to and from JSON objects through Moshi. fromJson reads continent and
 * country strictly, so they must be present and not null. It reads region leniently, so it may be
 * null or left out. toJson writes all three keys in a fixed order.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION", "UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN",
    "RedundantVisibilityModifier", "LocalVariableName",
    "RedundantVisibilityModifier", "LocalVariableName", "RedundantExplicitType",
    "LocalVariableName", "RedundantVisibilityModifier")
public class LocationResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LocationResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("continent", "country", "region")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "continent")

  /**
   * This uses the same String type as stringAdapter. It is kept separate because its results reach
   * region without any null check.
   */
  private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "region")

  /**
   * 38 is the exact result length: 21 for "GeneratedJsonAdapter(", 16 for "LocationResponse" and 1
   * for ")".
   */
  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("LocationResponse").append(')') }

  public override fun fromJson(reader: JsonReader): LocationResponse {
    var continent: String? = null
    var country: String? = null
    var region: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are consumed, name and value together, so parsing continues at the next
          // key.
          reader.skipValue()
        }
        0 -> {
          continent = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("continent",
              "continent", reader)
        }
        1 -> {
          country = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("country", "country",
              reader)
        }
        // JSON null is stored as is. If the key is absent, region stays null, so both cases give
        // the same result.
        2 -> region = nullableStringAdapter.fromJson(reader)
        else -> {
        }
      }
    }
    reader.endObject()
    // Only continent and country are checked here. For example, {"continent":"x","country":"y"}
    // succeeds with region set to null.
    return LocationResponse(
        continent = continent ?: throw Util.missingProperty("continent", "continent", reader),
        country = country ?: throw Util.missingProperty("country", "country", reader),
        region = region
    )
  }

  public override fun toJson(writer: JsonWriter, value_: LocationResponse?) {
    // A whole null object is refused, even though region itself may be null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("continent")
    stringAdapter.toJson(writer, value_.continent)
    writer.name("country")
    stringAdapter.toJson(writer, value_.country)
    // The region key is written on every call, even when its value is null.
    writer.name("region")
    nullableStringAdapter.toJson(writer, value_.region)
    writer.endObject()
  }
}
