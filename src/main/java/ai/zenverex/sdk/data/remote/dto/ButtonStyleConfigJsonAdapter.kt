/*
 * Converts ButtonStyleConfig to and from a JSON object with five required string keys, all handled
 * by one string adapter from the Moshi instance. Reading collects each key into a nullable local,
 * in whatever order the keys arrive. The object is built only after the whole JSON object has been
 * consumed, so a missing key is reported only once reading ends. Writing emits the five keys in a
 * fixed order.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ButtonStyleConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ButtonStyleConfig>() {
  /**
   * selectName returns a matched key's position in this list, so this order must match the branch
   * numbers in fromJson; swapping two names would store values in the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("bgColor", "borderColor",
      "borderRadius", "borderWidth", "textColor")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "bgColor")

  /**
   * 39 is the exact length: 21 for the prefix, 17 for the type name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ButtonStyleConfig").append(')')
  }

  override fun fromJson(reader: JsonReader): ButtonStyleConfig {
    var bgColor: String? = null
    var borderColor: String? = null
    var borderRadius: String? = null
    var borderWidth: String? = null
    var textColor: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A key that appears twice keeps its last value, and an explicit JSON null throws at once
      // instead of counting as missing.
      when (reader.selectName(options)) {
        0 -> bgColor = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bgColor",
            "bgColor", reader)
        1 -> borderColor = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("borderColor", "borderColor", reader)
        2 -> borderRadius = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("borderRadius", "borderRadius", reader)
        3 -> borderWidth = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("borderWidth", "borderWidth", reader)
        4 -> textColor = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("textColor",
            "textColor", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // The missing-key checks run after endObject in constructor order, so the first absent field
    // in that order is the one reported.
    reader.endObject()
    return ButtonStyleConfig(
        bgColor = bgColor ?: throw Util.missingProperty("bgColor", "bgColor", reader),
        borderColor = borderColor ?: throw Util.missingProperty("borderColor", "borderColor",
            reader),
        borderRadius = borderRadius ?: throw Util.missingProperty("borderRadius", "borderRadius",
            reader),
        borderWidth = borderWidth ?: throw Util.missingProperty("borderWidth", "borderWidth",
            reader),
        textColor = textColor ?: throw Util.missingProperty("textColor", "textColor", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ButtonStyleConfig?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("bgColor")
    stringAdapter.toJson(writer, value_.bgColor)
    writer.name("borderColor")
    stringAdapter.toJson(writer, value_.borderColor)
    writer.name("borderRadius")
    stringAdapter.toJson(writer, value_.borderRadius)
    writer.name("borderWidth")
    stringAdapter.toJson(writer, value_.borderWidth)
    writer.name("textColor")
    stringAdapter.toJson(writer, value_.textColor)
    writer.endObject()
  }
}
