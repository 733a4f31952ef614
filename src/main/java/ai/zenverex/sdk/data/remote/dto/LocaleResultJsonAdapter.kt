/*
 * Converts LocaleResult objects to and from JSON objects through Moshi. fromJson matches each key
 * against a fixed name table, keeps the nine values in local nullable variables while it walks the
 * object, and builds the LocaleResult only after the closing brace, so that missing and null
 * fields can be reported. toJson writes the same nine keys in a fixed order. The seven text fields
 * share one string adapter. The banner and preferenceCenter fields are handed to adapters for
 * their own types, which are looked up from the Moshi instance once, in the constructor.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION", "UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN",
    "RedundantVisibilityModifier", "LocalVariableName",
    "RedundantVisibilityModifier", "LocalVariableName", "RedundantExplicitType",
    "LocalVariableName", "RedundantVisibilityModifier")
public class LocaleResultJsonAdapter(moshi: Moshi) : JsonAdapter<LocaleResult>() {
  /**
   * The position of each name here is the index that selectName returns, and fromJson's branches 0
   * to 8 depend on it. For example, "tenant" is 2 and "banner" is 7, so reordering this list means
   * renumbering those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("regionName", "localeName",
      "tenant", "packageName", "appId", "appVersion", "version", "banner", "preferenceCenter")

  /**
   * One adapter serves all seven String properties, because they share the same type and
   * annotations.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "regionName")

  private val bannerLocaleContentAdapter: JsonAdapter<BannerLocaleContent> =
      moshi.adapter(BannerLocaleContent::class.java, emptySet(), "banner")

  private val preferenceCenterLocaleContentAdapter: JsonAdapter<PreferenceCenterLocaleContent> =
      moshi.adapter(PreferenceCenterLocaleContent::class.java, emptySet(), "preferenceCenter")

  /**
   * The capacity of 34 equals the exact length of the result: "GeneratedJsonAdapter(" is 21
   * characters, "LocaleResult" is 12 and ")" is 1.
   */
  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("LocaleResult").append(')') }

  public override fun fromJson(reader: JsonReader): LocaleResult {
    var regionName: String? = null
    var localeName: String? = null
    var tenant: String? = null
    var packageName: String? = null
    var appId: String? = null
    var appVersion: String? = null
    var version: String? = null
    var banner: BannerLocaleContent? = null
    var preferenceCenter: PreferenceCenterLocaleContent? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the index of the key in options, or -1 when the key is not in the table.
      // Any key that appears twice keeps its last value.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and the value keeps the reader positioned at the next key, so
          // unknown fields are ignored rather than rejected.
          reader.skipValue()
        }
        0 -> {
          // A key that is present but set to JSON null fails at once with unexpectedNull. Only a
          // key that is absent reaches the missingProperty check after the loop.
          regionName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("regionName",
              "regionName", reader)
        }
        1 -> {
          localeName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("localeName",
              "localeName", reader)
        }
        2 -> {
          tenant = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tenant", "tenant",
              reader)
        }
        3 -> {
          packageName = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("packageName", "packageName", reader)
        }
        4 -> {
          appId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appId", "appId",
              reader)
        }
        5 -> {
          appVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appVersion",
              "appVersion", reader)
        }
        6 -> {
          version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version",
              reader)
        }
        7 -> {
          // Nested objects follow the same rule: the banner adapter's result must not be null.
          banner = bannerLocaleContentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("banner",
              "banner", reader)
        }
        8 -> {
          preferenceCenter = preferenceCenterLocaleContentAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("preferenceCenter", "preferenceCenter", reader)
        }
        else -> {
        }
      }
    }
    // The object must be closed before construction, so a malformed or truncated object fails
    // here, before any property checks.
    reader.endObject()
    // All nine properties are required. For example, an object that holds every key except "appId"
    // throws missingProperty for appId, and no LocaleResult is built.
    return LocaleResult(
        regionName = regionName ?: throw Util.missingProperty("regionName", "regionName", reader),
        localeName = localeName ?: throw Util.missingProperty("localeName", "localeName", reader),
        tenant = tenant ?: throw Util.missingProperty("tenant", "tenant", reader),
        packageName = packageName ?: throw Util.missingProperty("packageName", "packageName",
            reader),
        appId = appId ?: throw Util.missingProperty("appId", "appId", reader),
        appVersion = appVersion ?: throw Util.missingProperty("appVersion", "appVersion", reader),
        version = version ?: throw Util.missingProperty("version", "version", reader),
        banner = banner ?: throw Util.missingProperty("banner", "banner", reader),
        preferenceCenter = preferenceCenter ?: throw Util.missingProperty("preferenceCenter",
            "preferenceCenter", reader)
    )
  }

  /**
   * A null value is rejected instead of being written as JSON null. A nullSafe wrapper must handle
   * nullable values.
   */
  public override fun toJson(writer: JsonWriter, value_: LocaleResult?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in this fixed order, whatever order they had in the JSON that was read, and
    // every key is always written.
    writer.beginObject()
    writer.name("regionName")
    stringAdapter.toJson(writer, value_.regionName)
    writer.name("localeName")
    stringAdapter.toJson(writer, value_.localeName)
    writer.name("tenant")
    stringAdapter.toJson(writer, value_.tenant)
    writer.name("packageName")
    stringAdapter.toJson(writer, value_.packageName)
    writer.name("appId")
    stringAdapter.toJson(writer, value_.appId)
    writer.name("appVersion")
    stringAdapter.toJson(writer, value_.appVersion)
    writer.name("version")
    stringAdapter.toJson(writer, value_.version)
    writer.name("banner")
    bannerLocaleContentAdapter.toJson(writer, value_.banner)
    writer.name("preferenceCenter")
    preferenceCenterLocaleContentAdapter.toJson(writer, value_.preferenceCenter)
    writer.endObject()
  }
}
