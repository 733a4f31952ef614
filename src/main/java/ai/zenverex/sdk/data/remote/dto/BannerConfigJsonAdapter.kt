/*
 * Reads and writes BannerConfig as a JSON object through Moshi, using one BannerStyleConfig
 * adapter for both fields. fromJson collects the fields in any order into nullable locals and
 * builds the object only after endObject, and both fields are required and non-null. toJson always
 * writes lightMode first, then darkMode.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BannerConfigJsonAdapter(moshi: Moshi) : JsonAdapter<BannerConfig>() {
  /**
   * The position of each name in this list is what selectName returns, so 0 maps to lightMode, 1
   * to darkMode, and -1 to any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("lightMode", "darkMode")

  private val bannerStyleConfigAdapter: JsonAdapter<BannerStyleConfig> =
      moshi.adapter(BannerStyleConfig::class.java, emptySet(), "lightMode")

  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("BannerConfig").append(')') }

  public override fun fromJson(reader: JsonReader): BannerConfig {
    var lightMode: BannerStyleConfig? = null
    var darkMode: BannerStyleConfig? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> lightMode = bannerStyleConfigAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("lightMode", "lightMode", reader)
        1 -> darkMode = bannerStyleConfigAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("darkMode", "darkMode", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local null and fails here as a missing property. An
    // explicit JSON null has already failed inside the loop.
    return BannerConfig(
        lightMode = lightMode ?: throw Util.missingProperty("lightMode", "lightMode", reader),
        darkMode = darkMode ?: throw Util.missingProperty("darkMode", "darkMode", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: BannerConfig?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("lightMode")
    bannerStyleConfigAdapter.toJson(writer, value_.lightMode)
    writer.name("darkMode")
    bannerStyleConfigAdapter.toJson(writer, value_.darkMode)
    writer.endObject()
  }
}
