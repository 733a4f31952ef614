/*
 * Converts ProcessingActivityDto to and from a JSON object with eleven keys, nine strings and two
 * booleans. Reading puts each recognised key into its own nullable local, skips keys not listed,
 * and builds the DTO only after the object closes, so a null or absent key for any field throws.
 * Writing emits all eleven keys in one fixed order. The two value adapters come from the Moshi
 * instance passed to the constructor, and each is shared by every field of its type.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProcessingActivityDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProcessingActivityDto>() {
  /**
   * The index order here must match the branches in fromJson, since selectName returns a name's
   * position in this list, e.g. "paId" gives 5 and "version" gives 10, or -1 for a name not
   * listed.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("tenant", "appId",
      "appVersion", "packageName", "localeName", "paId", "paName", "purposeOfProcessing",
      "alwaysActive", "visible", "version")

  /**
   * This one adapter reads and writes all nine string fields; "tenant" is passed only as a label.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "tenant")

  /**
   * This one adapter serves both boolean fields, alwaysActive and visible.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "alwaysActive")

  /**
   * The capacity 43 is the exact label length: 21 characters, then 21 for the type name, then 1
   * for the closing parenthesis.
   */
  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("ProcessingActivityDto").append(')')
  }

  override fun fromJson(reader: JsonReader): ProcessingActivityDto {
    // Every local starts as null, so after the loop a null means the key never appeared.
    var tenant: String? = null
    var appId: String? = null
    var appVersion: String? = null
    var packageName: String? = null
    var localeName: String? = null
    var paId: String? = null
    var paName: String? = null
    var purposeOfProcessing: String? = null
    var alwaysActive: Boolean? = null
    var visible: Boolean? = null
    var version: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key given with a JSON null throws here at once. If a key repeats, the later value
        // overwrites the earlier one.
        0 -> tenant = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tenant", "tenant", reader)
        1 -> appId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appId", "appId", reader)
        2 -> appVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appVersion",
            "appVersion", reader)
        3 -> packageName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("packageName",
            "packageName", reader)
        4 -> localeName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("localeName",
            "localeName", reader)
        5 -> paId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("paId", "paId",
            reader)
        6 -> paName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("paName", "paName",
            reader)
        7 -> purposeOfProcessing = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "purposeOfProcessing", "purposeOfProcessing", reader)
        // Booleans follow the same rule as strings: a present key with a JSON null throws, even
        // though false would be a valid value.
        8 -> alwaysActive = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "alwaysActive", "alwaysActive", reader)
        9 -> visible = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("visible",
            "visible", reader)
        10 -> version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
            "version", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName must come before skipValue, because selectName leaves an unmatched name
          // unconsumed. skipValue then drops the whole value, including any nested array or
          // object.
          reader.skipValue()
        }
      }
    }
    // The object is closed before any field check, so a missing-field error is reported only for a
    // complete object.
    reader.endObject()
    // Fields are checked in this order, so when several are absent the error names the first, e.g.
    // a body lacking both appId and version reports appId.
    return ProcessingActivityDto(
        tenant = tenant ?: throw Util.missingProperty("tenant", "tenant", reader),
        appId = appId ?: throw Util.missingProperty("appId", "appId", reader),
        appVersion = appVersion ?: throw Util.missingProperty("appVersion", "appVersion", reader),
        packageName = packageName ?: throw Util.missingProperty("packageName", "packageName",
            reader),
        localeName = localeName ?: throw Util.missingProperty("localeName", "localeName", reader),
        paId = paId ?: throw Util.missingProperty("paId", "paId", reader),
        paName = paName ?: throw Util.missingProperty("paName", "paName", reader),
        purposeOfProcessing = purposeOfProcessing ?: throw
            Util.missingProperty("purposeOfProcessing", "purposeOfProcessing", reader),
        alwaysActive = alwaysActive ?: throw Util.missingProperty("alwaysActive", "alwaysActive",
            reader),
        visible = visible ?: throw Util.missingProperty("visible", "visible", reader),
        version = version ?: throw Util.missingProperty("version", "version", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ProcessingActivityDto?) {
    // A null value is not written as a JSON null; the call throws instead.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the same order as the options list, so a written object reads back
    // through fromJson with the same names.
    writer.beginObject()
    writer.name("tenant")
    stringAdapter.toJson(writer, value_.tenant)
    writer.name("appId")
    stringAdapter.toJson(writer, value_.appId)
    writer.name("appVersion")
    stringAdapter.toJson(writer, value_.appVersion)
    writer.name("packageName")
    stringAdapter.toJson(writer, value_.packageName)
    writer.name("localeName")
    stringAdapter.toJson(writer, value_.localeName)
    writer.name("paId")
    stringAdapter.toJson(writer, value_.paId)
    writer.name("paName")
    stringAdapter.toJson(writer, value_.paName)
    writer.name("purposeOfProcessing")
    stringAdapter.toJson(writer, value_.purposeOfProcessing)
    writer.name("alwaysActive")
    booleanAdapter.toJson(writer, value_.alwaysActive)
    writer.name("visible")
    booleanAdapter.toJson(writer, value_.visible)
    writer.name("version")
    stringAdapter.toJson(writer, value_.version)
    writer.endObject()
  }
}
