/*
 * Converts a ProcessingActivityConsentDto to and from a two-field JSON object using Moshi.
 * fromJson matches each key against a prebuilt name table, hands the value to a String or Boolean
 * adapter obtained from the Moshi instance, and skips keys it does not know. It fails when either
 * field is null or absent. toJson writes both fields in a fixed order and rejects a null value.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProcessingActivityConsentDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ProcessingActivityConsentDto>() {

  /**
   * The order of these names matters: selectName returns 0 for processingActivityId and 1 for
   * isEnabled, which is what the when branches below test.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("processingActivityId",
      "isEnabled")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "processingActivityId")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isEnabled")

  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("ProcessingActivityConsentDto").append(')')
    }

  public override fun fromJson(reader: JsonReader): ProcessingActivityConsentDto {
    var processingActivityId: String? = null
    var isEnabled: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws here with unexpectedNull, while an absent key is caught
        // later by missingProperty, so the two cases give different errors.
        0 -> processingActivityId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("processingActivityId", "processingActivityId", reader)

        1 -> isEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isEnabled",
            "isEnabled", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local variable null and fails here; if a key appears
    // twice, the last value read is kept.
    return ProcessingActivityConsentDto(
        processingActivityId = processingActivityId ?: throw
            Util.missingProperty("processingActivityId", "processingActivityId", reader),
        isEnabled = isEnabled ?: throw Util.missingProperty("isEnabled", "isEnabled", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ProcessingActivityConsentDto?): Unit {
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
