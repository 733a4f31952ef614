/*
 * Converts BehaviorsResponse to and from a JSON object whose only required key, "results", holds a
 * list of BehaviorResult. Each list element is read and written by the list adapter taken from the
 * Moshi instance at construction. Reading accepts the key in any position, skips unknown keys, and
 * throws when "results" is missing or null.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class BehaviorsResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BehaviorsResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("results")

  private val listOfBehaviorResultAdapter: JsonAdapter<List<BehaviorResult>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, BehaviorResult::class.java),
      emptySet(), "results")

  /**
   * The capacity 39 is the exact length: 21 characters for the prefix, 17 for the type name and 1
   * for the closing parenthesis.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("BehaviorsResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): BehaviorsResponse {
    var results: List<BehaviorResult>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated "results" key overwrites the earlier list, and a JSON null throws here rather
        // than at the missing-key check.
        0 -> results = listOfBehaviorResultAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("results", "results", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return BehaviorsResponse(
        results = results ?: throw Util.missingProperty("results", "results", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: BehaviorsResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("results")
    listOfBehaviorResultAdapter.toJson(writer, value_.results)
    writer.endObject()
  }
}
