/*
 * Converts PreferenceCenterConfig to and from a JSON object whose lightMode and darkMode entries
 * are both style configs, using Moshi. Reading collects each entry in any order, skips unknown
 * keys and builds the config only after the object closes. It throws if either entry is null or
 * absent. Writing emits lightMode then darkMode and rejects a null config.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PreferenceCenterConfigJsonAdapter(moshi: Moshi) : JsonAdapter<PreferenceCenterConfig>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "lightMode",
            "darkMode",
        )

    /**
     * One adapter serves both fields, since they share the PreferenceCenterStyleConfig type; it is
     * looked up from the Moshi instance once per adapter.
     */
    private val preferenceCenterStyleConfigAdapter: JsonAdapter<PreferenceCenterStyleConfig> =
        moshi.adapter(
            PreferenceCenterStyleConfig::class.java,
            emptySet(),
            "lightMode",
        )

    override fun toString(): String =
        buildString(44) {
            append("GeneratedJsonAdapter(")
            append("PreferenceCenterConfig")
            append(')')
        }

    override fun fromJson(reader: JsonReader): PreferenceCenterConfig {
        var lightMode: PreferenceCenterStyleConfig? = null
        var darkMode: PreferenceCenterStyleConfig? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Indexes 0 and 1 follow the order of the names in options, and -1 means a name not in
            // options. A repeated key keeps its last value.
            when (reader.selectName(options)) {
                0 -> {
                    // lightMode
                    lightMode =
                        preferenceCenterStyleConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "lightMode",
                            "lightMode",
                            reader,
                        )
                }

                1 -> {
                    // darkMode
                    darkMode =
                        preferenceCenterStyleConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "darkMode",
                            "darkMode",
                            reader,
                        )
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the JSON had only lightMode, the loop ends with darkMode still null, and
        // missingProperty throws for darkMode here.
        return PreferenceCenterConfig(
            lightMode =
                lightMode ?: throw Util.missingProperty(
                    "lightMode",
                    "lightMode",
                    reader,
                ),
            darkMode =
                darkMode ?: throw Util.missingProperty(
                    "darkMode",
                    "darkMode",
                    reader,
                ),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: PreferenceCenterConfig?,
    ) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        writer.beginObject()
        writer.name("lightMode")
        preferenceCenterStyleConfigAdapter.toJson(
            writer,
            value_.lightMode,
        )
        writer.name("darkMode")
        preferenceCenterStyleConfigAdapter.toJson(
            writer,
            value_.darkMode,
        )
        writer.endObject()
    }
}
