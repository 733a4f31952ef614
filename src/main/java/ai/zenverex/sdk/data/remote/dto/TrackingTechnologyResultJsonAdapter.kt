/*
 * Reads and writes TrackingTechnologyResult as a JSON object with six required keys. The element
 * list goes through a List<TrackingTechnologyElement> adapter from the Moshi instance, which
 * resolves the adapter for each element, and all five strings share one String adapter. fromJson
 * fills nullable locals in whatever key order the input uses and skips unknown keys. Only after
 * endObject does it check that every field arrived. toJson writes the keys in a fixed order.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress(
    "REDUNDANT_PROJECTION",
    "RedundantExplicitType",
)
class TrackingTechnologyResultJsonAdapter(moshi: Moshi) : JsonAdapter<TrackingTechnologyResult>() {
  /**
   * Each name's position in this list is the branch number used in fromJson, so reordering the
   * names without renumbering the branches would put values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("elements", "tenant", "appId", "appVersion", "packageName", "version")

  private val listOfTrackingTechnologyElementAdapter: JsonAdapter<List<TrackingTechnologyElement>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TrackingTechnologyElement::class.java), emptySet(), "elements")

  /**
   * The "tenant" label only names this adapter; the same instance also reads and writes appId,
   * appVersion, packageName and version.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "tenant")

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("TrackingTechnologyResult").append(')')
  }

  public override fun fromJson(reader: JsonReader): TrackingTechnologyResult {
    var elements: List<TrackingTechnologyElement>? = null
    var tenant: String? = null
    var appId: String? = null
    var appVersion: String? = null
    var packageName: String? = null
    var version: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null for any key throws unexpectedNull naming that key, so "tenant": null
        // fails at once. A repeated key keeps its last value.
        0 -> elements = listOfTrackingTechnologyElementAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("elements", "elements", reader)

        1 -> tenant = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("tenant", "tenant", reader)

        2 -> appId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("appId", "appId", reader)

        3 -> appVersion = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("appVersion", "appVersion", reader)

        4 -> packageName = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("packageName", "packageName", reader)

        5 -> version = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("version", "version", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The presence checks run in argument order, so input lacking both tenant and version reports
    // tenant as the missing property.
    return TrackingTechnologyResult(
        elements = elements ?: throw Util.missingProperty("elements", "elements", reader),
        tenant = tenant ?: throw Util.missingProperty("tenant", "tenant", reader),
        appId = appId ?: throw Util.missingProperty("appId", "appId", reader),
        appVersion = appVersion ?: throw Util.missingProperty("appVersion", "appVersion", reader),
        packageName = packageName ?: throw Util.missingProperty("packageName", "packageName", reader),
        version = version ?: throw Util.missingProperty("version", "version", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: TrackingTechnologyResult?) {
      // Passing null throws here; callers that need nullable output must use nullSafe().
      if (value == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("elements")
      listOfTrackingTechnologyElementAdapter.toJson(writer, value.elements)
      writer.name("tenant")
      stringAdapter.toJson(writer, value.tenant)
      writer.name("appId")
      stringAdapter.toJson(writer, value.appId)
      writer.name("appVersion")
      stringAdapter.toJson(writer, value.appVersion)
      writer.name("packageName")
      stringAdapter.toJson(writer, value.packageName)
      writer.name("version")
      stringAdapter.toJson(writer, value.version)
      writer.endObject()
  }
}
