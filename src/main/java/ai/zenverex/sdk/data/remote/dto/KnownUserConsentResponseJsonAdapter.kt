/*
 * Converts KnownUserConsentResponse to and from a JSON object that holds a results array and a
 * total count. Reading skips unknown keys and converts each list element with the
 * KnownUserConsentRecord adapter that Moshi resolves. It fails if either key is missing or null.
 * Writing emits both keys in a fixed order.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class KnownUserConsentResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<KnownUserConsentResponse>() {
  /**
   * Index 0 is results and index 1 is total, which matches the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("results", "total")

  private val listOfKnownUserConsentRecordAdapter: JsonAdapter<List<KnownUserConsentRecord>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      KnownUserConsentRecord::class.java), emptySet(), "results")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "total")

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("KnownUserConsentResponse").append(')') }

  /**
   * Both fields are required: an explicit null throws unexpectedNull while reading, and a key that
   * never appears throws missingProperty after endObject.
   */
  override fun fromJson(reader: JsonReader): KnownUserConsentResponse {
    var results: List<KnownUserConsentRecord>? = null
    var total: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // An unknown key is skipped along with its value, including nested objects or arrays.
          reader.skipName()
          reader.skipValue()
        }
        0 -> results =
            listOfKnownUserConsentRecordAdapter.fromJson(reader) ?: throw Util.unexpectedNull("results", "results",
                reader)
        1 -> total = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total",
            reader)
        else -> {
        }
      }
    }
    reader.endObject()
    // The constructor runs only after the object has ended, so results and total may appear in
    // either order.
    return KnownUserConsentResponse(
        results = results ?: throw Util.missingProperty("results", "results", reader),
        total = total ?: throw Util.missingProperty("total", "total", reader)
    )
  }

  /**
   * A null response is refused rather than written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: KnownUserConsentResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("results")
    listOfKnownUserConsentRecordAdapter.toJson(writer, value_.results)
    writer.name("total")
    intAdapter.toJson(writer, value_.total)
    writer.endObject()
  }
}
