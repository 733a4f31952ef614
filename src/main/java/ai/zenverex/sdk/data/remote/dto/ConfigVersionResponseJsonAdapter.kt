/*
 * Converts ConfigVersionResponse to and from a JSON object with one required string key,
 * "version", using the string adapter from the Moshi instance. Unknown keys are skipped on read,
 * and a missing or null "version" throws.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ConfigVersionResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ConfigVersionResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("version")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "version")

  /**
   * 43 is 21 characters of prefix, 21 of type name and 1 closing parenthesis.
   */
  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("ConfigVersionResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): ConfigVersionResponse {
    var version: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
            "version", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ConfigVersionResponse(
        version = version ?: throw Util.missingProperty("version", "version", reader)
    )
  }

  /**
   * Writes exactly one key; a null argument throws before anything is written.
   */
  override fun toJson(writer: JsonWriter, value_: ConfigVersionResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("version")
    stringAdapter.toJson(writer, value_.version)
    writer.endObject()
  }
}
