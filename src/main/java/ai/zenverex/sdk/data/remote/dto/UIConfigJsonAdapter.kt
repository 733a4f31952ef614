/*
 * Converts UIConfig to and from JSON with Moshi's streaming API. fromJson reads each key into a
 * nullable local, hands nested sections to adapters taken from the injected Moshi, and builds
 * UIConfig only after the object closes and all nine values are present. toJson writes the same
 * nine keys in a fixed order. The adapters are resolved once in the constructor and reused on
 * every call.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UIConfigJsonAdapter(moshi: Moshi) : JsonAdapter<UIConfig>() {
  /**
   * Names are listed in the order of the indices that selectName returns below, for example
   * "appId" is 5, so reordering them means renumbering the when branches.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("banner", "globalSettings", "preferenceCenter", "tenant",
      "packageName", "appId", "appVersion", "regionName", "version")

  /**
   * The last argument is only a label for Moshi's error messages, so the label
   * "preferenceCenterConfig" does not change the "preferenceCenter" key that is read.
   */
  private val bannerConfigAdapter: JsonAdapter<BannerConfig> =
      moshi.adapter<BannerConfig>(BannerConfig::class.java, emptySet(), "banner")

  private val globalConfigAdapter: JsonAdapter<GlobalConfig> =
      moshi.adapter<GlobalConfig>(GlobalConfig::class.java, emptySet(),
      "globalSettings")

  private val preferenceCenterConfigAdapter: JsonAdapter<PreferenceCenterConfig> =
      moshi.adapter<PreferenceCenterConfig>(PreferenceCenterConfig::class.java,
      emptySet(), "preferenceCenterConfig")

  /**
   * This one String adapter serves all seven string fields; "tenant" is only a label.
   */
  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter<String>(String::class.java, emptySet(), "tenant")

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("UIConfig").append(')') }

  /**
   * Each local stays null until its key is read. A repeated key keeps its later value, and a JSON
   * null throws at once through unexpectedNull.
   */
  override fun fromJson(reader: JsonReader): UIConfig {
    var banner: BannerConfig? = null
    var globalSettings: GlobalConfig? = null
    var preferenceCenterConfig: PreferenceCenterConfig? = null
    var tenant: String? = null
      var packageName: String? = null
      var appId: String? = null
      var appVersion: String? = null
      var regionName: String? = null
      var version: String? = null
      reader.beginObject()
    while (reader.hasNext()) {
      // A key missing from the table yields -1; {"tenant":"t1"} takes branch 3 and stores "t1".
      when (reader.selectName(options)) {
        0 -> banner = bannerConfigAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("banner", "banner", reader)
        1 -> globalSettings = globalConfigAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("globalSettings", "globalSettings", reader)
        2 -> preferenceCenterConfig = preferenceCenterConfigAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("preferenceCenterConfig", "preferenceCenter", reader)
        3 -> tenant = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("tenant", "tenant", reader)
          4-> packageName = stringAdapter.fromJson(reader) ?: throw
                  Util.unexpectedNull("packageName", "packageName", reader)
          5-> appId = stringAdapter.fromJson(reader) ?: throw
                  Util.unexpectedNull("appId", "appId", reader)
          6-> appVersion = stringAdapter.fromJson(reader) ?: throw
                  Util.unexpectedNull("appVersion", "appVersion", reader)
          7-> regionName = stringAdapter.fromJson(reader) ?: throw
                  Util.unexpectedNull("regionName", "regionName", reader)
          8-> version = stringAdapter.fromJson(reader) ?: throw
                  Util.unexpectedNull("version", "version", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName does not consume an unmatched name, so skipName runs first; skipValue then
          // drops a scalar, object or array.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Checks run in argument order, so {} fails with banner reported missing, and only the first
    // absent key is reported.
    return UIConfig(
        banner = banner ?: throw Util.missingProperty("banner", "banner", reader),
        globalSettings = globalSettings ?: throw Util.missingProperty("globalSettings",
        "globalSettings", reader),
        preferenceCenterConfig = preferenceCenterConfig ?: throw
        Util.missingProperty("preferenceCenterConfig", "preferenceCenter", reader),
        tenant = tenant ?: throw Util.missingProperty("tenant", "tenant", reader),
          packageName = packageName ?: throw Util.missingProperty("packageName", "packageName", reader),
          appId =  appId ?: throw Util.missingProperty("appId", "appId", reader),
          appVersion =  appVersion ?: throw Util.missingProperty("appVersion", "appVersion", reader),
          regionName =  regionName ?: throw Util.missingProperty("regionName", "regionName", reader),
          version =  version ?: throw Util.missingProperty("version", "version", reader),
    )
  }

  /**
   * A null value is rejected; the message points callers to nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: UIConfig?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // The keys match the option table, and preferenceCenterConfig is written as
    // "preferenceCenter".
    writer.beginObject()
    writer.name("banner")
    bannerConfigAdapter.toJson(writer, value_.banner)
    writer.name("globalSettings")
    globalConfigAdapter.toJson(writer, value_.globalSettings)
    writer.name("preferenceCenter")
    preferenceCenterConfigAdapter.toJson(writer, value_.preferenceCenterConfig)
    writer.name("tenant")
    stringAdapter.toJson(writer, value_.tenant)
      writer.name("packageName")
      stringAdapter.toJson(writer, value_.packageName)
      writer.name("appId")
      stringAdapter.toJson(writer, value_.appId)
      writer.name("appVersion")
      stringAdapter.toJson(writer, value_.appVersion)
      writer.name("regionName")
      stringAdapter.toJson(writer, value_.regionName)
      writer.name("version")
      stringAdapter.toJson(writer, value_.version)
    writer.endObject()
  }
}
