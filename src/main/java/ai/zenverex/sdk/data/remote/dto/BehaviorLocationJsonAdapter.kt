/*
 * Converts BehaviorLocation to and from a JSON object with keys country, countryCode, region and
 * state. One String adapter handles the first three keys and a list-of-String adapter handles
 * state. fromJson collects fields in any order into local nullable variables and builds the object
 * only after the whole JSON object is read, while toJson writes all four keys in a fixed order.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class BehaviorLocationJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BehaviorLocation>() {
  /**
   * selectName returns the index of a name in this list, so the when branches 0 to 3 rely on this
   * order; the JSON key "state" fills the states property.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("country", "countryCode",
      "region", "state")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "country")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "states")

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("BehaviorLocation").append(')') }

  /**
   * A key whose value is JSON null fails at once with unexpectedNull, but a key that never appears
   * fails only after endObject with missingProperty. If a key repeats, its last value wins.
   */
  public override fun fromJson(reader: JsonReader): BehaviorLocation {
    var country: String? = null
    var countryCode: String? = null
    var region: String? = null
    var states: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> country = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("country",
            "country", reader)
        1 -> countryCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("countryCode",
            "countryCode", reader)
        2 -> region = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("region", "region",
            reader)
        3 -> states = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("states",
            "state", reader)
        else -> {
        }
      }
    }
    reader.endObject()
    // For example, {"country":"X","countryCode":"XX","region":"R"} reaches this point with states
    // still null, so it throws missingProperty for states.
    return BehaviorLocation(
        country = country ?: throw Util.missingProperty("country", "country", reader),
        countryCode = countryCode ?: throw Util.missingProperty("countryCode", "countryCode",
            reader),
        region = region ?: throw Util.missingProperty("region", "region", reader),
        states = states ?: throw Util.missingProperty("states", "state", reader)
    )
  }

  /**
   * A null value throws instead of writing JSON null, so callers that need nullable output must
   * use the nullSafe wrapper.
   */
  public override fun toJson(writer: JsonWriter, value_: BehaviorLocation?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("country")
    stringAdapter.toJson(writer, value_.country)
    writer.name("countryCode")
    stringAdapter.toJson(writer, value_.countryCode)
    writer.name("region")
    stringAdapter.toJson(writer, value_.region)
    // The key is written as "state", the same key fromJson reads, so the list survives a round
    // trip.
    writer.name("state")
    listOfStringAdapter.toJson(writer, value_.states)
    writer.endObject()
  }
}
