/*
 * Converts TrackingTechnologyDto to and from a JSON object for Moshi. Reading stores each
 * recognised key in a nullable local, matching keys by their index in options, and builds the data
 * class only after the object closes. An absent required key therefore fails at the end, while an
 * explicit null fails at once. Writing emits all ten keys in a fixed order. Four delegate
 * adapters, taken from the Moshi instance at construction, do the per-value work and are shared
 * between fields of the same type.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

class TrackingTechnologyDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TrackingTechnologyDto>() {
  /**
   * The index of each name here is the branch number in the when of fromJson, so reordering this
   * list without renumbering those branches would put values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("sdkId", "vendor",
      "consentProcessingActivities", "dateFound", "description", "networkDomains",
      "codeSignatures", "name", "status", "trackingMechanism")

  /**
   * Serves sdkId, description, name, status and trackingMechanism, even though the last argument
   * names only sdkId.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "sdkId")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "vendor")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "consentProcessingActivities")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "dateFound")

  /**
   * Capacity 43 is the exact length: 21 characters of prefix, 21 of the class name and one closing
   * parenthesis.
   */
  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("TrackingTechnologyDto").append(')')
  }

  override fun fromJson(reader: JsonReader): TrackingTechnologyDto {
    var sdkId: String? = null
    var vendor: String? = null
    var consentProcessingActivities: List<String>? = null
    var dateFound: Long? = null
    var description: String? = null
    var networkDomains: List<String>? = null
    var codeSignatures: List<String>? = null
    var name: String? = null
    var status: String? = null
    var trackingMechanism: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for a key not in options. A repeated key overwrites the earlier
      // value, since each branch simply reassigns its local.
      when (reader.selectName(options)) {
        0 -> sdkId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sdkId", "sdkId",
            reader)
        // vendor accepts JSON null, so both null and an absent key leave it null.
        1 -> vendor = nullableStringAdapter.fromJson(reader)
        2 -> consentProcessingActivities = listOfStringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("consentProcessingActivities", "consentProcessingActivities",
            reader)
        // For example, {"dateFound": null} throws here, while omitting dateFound throws later
        // through missingProperty.
        3 -> dateFound = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dateFound",
            "dateFound", reader)
        4 -> description = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("description", "description", reader)
        5 -> networkDomains = listOfStringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("networkDomains", "networkDomains", reader)
        6 -> codeSignatures = listOfStringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("codeSignatures", "codeSignatures", reader)
        7 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        8 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
            "status", reader)
        9 -> trackingMechanism = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("trackingMechanism", "trackingMechanism", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both skips are needed: the unmatched name is still unread after selectName, and
          // skipping only the value would leave the reader out of step.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any required local still null here was never present in the object, and the first one in
    // constructor-argument order raises the exception.
    return TrackingTechnologyDto(
        sdkId = sdkId ?: throw Util.missingProperty("sdkId", "sdkId", reader),
        vendor = vendor,
        consentProcessingActivities = consentProcessingActivities ?: throw
            Util.missingProperty("consentProcessingActivities", "consentProcessingActivities",
            reader),
        dateFound = dateFound ?: throw Util.missingProperty("dateFound", "dateFound", reader),
        description = description ?: throw Util.missingProperty("description", "description",
            reader),
        networkDomains = networkDomains ?: throw Util.missingProperty("networkDomains",
            "networkDomains", reader),
        codeSignatures = codeSignatures ?: throw Util.missingProperty("codeSignatures",
            "codeSignatures", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        status = status ?: throw Util.missingProperty("status", "status", reader),
        trackingMechanism = trackingMechanism ?: throw Util.missingProperty("trackingMechanism",
            "trackingMechanism", reader)
    )
  }

  /**
   * Keys are written in the same order as options, whatever order they had when read.
   */
  override fun toJson(writer: JsonWriter, value_: TrackingTechnologyDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("sdkId")
    stringAdapter.toJson(writer, value_.sdkId)
    writer.name("vendor")
    nullableStringAdapter.toJson(writer, value_.vendor)
    writer.name("consentProcessingActivities")
    listOfStringAdapter.toJson(writer, value_.consentProcessingActivities)
    writer.name("dateFound")
    longAdapter.toJson(writer, value_.dateFound)
    writer.name("description")
    stringAdapter.toJson(writer, value_.description)
    writer.name("networkDomains")
    listOfStringAdapter.toJson(writer, value_.networkDomains)
    writer.name("codeSignatures")
    listOfStringAdapter.toJson(writer, value_.codeSignatures)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("status")
    stringAdapter.toJson(writer, value_.status)
    writer.name("trackingMechanism")
    stringAdapter.toJson(writer, value_.trackingMechanism)
    writer.endObject()
  }
}
