/*
 * Converts ProcessingActivityConsent to and from JSON objects through Moshi, handing each field to
 * a String or Boolean adapter taken from the Moshi instance at construction. Reading matches keys
 * against a fixed option list and skips unknown keys. It fails when either field is null or
 * absent. Writing emits both fields in a fixed order.
 */
package ai.zenverex.sdk.data.local.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
public class ProcessingActivityConsentJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ProcessingActivityConsent>() {
  /**
   * Option indexes 0 and 1 select the when branches in fromJson, so this order must match them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("processingActivityId", "isEnabled")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "processingActivityId")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isEnabled")

  public override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("ProcessingActivityConsent").append(')')
    }

  public override fun fromJson(reader: JsonReader): ProcessingActivityConsent {
    var processingActivityId: String? = null
    var isEnabled: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for names not in options; an extra "note" key, for example, is
      // skipped together with its value.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> processingActivityId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("processingActivityId", "processingActivityId", reader)
        1 -> isEnabled = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("isEnabled", "isEnabled", reader)
      }
    }
    reader.endObject()
    // Fields stay null until their key is read, so an object missing either key throws here even
    // when the other is present.
    return ProcessingActivityConsent(
      processingActivityId = processingActivityId ?: throw
          Util.missingProperty("processingActivityId", "processingActivityId", reader),
      isEnabled = isEnabled ?: throw Util.missingProperty("isEnabled", "isEnabled", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ProcessingActivityConsent?) {
    // A null value is rejected instead of being written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("processingActivityId")
    stringAdapter.toJson(writer, value_.processingActivityId)
    writer.name("isEnabled")
    booleanAdapter.toJson(writer, value_.isEnabled)
    writer.endObject()
  }
}
