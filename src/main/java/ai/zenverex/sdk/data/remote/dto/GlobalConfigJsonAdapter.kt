/*
 * Converts a JSON object with a single "fontFamily" string member to and from GlobalConfig through
 * Moshi's streaming reader and writer. fromJson walks every name in the object, stores the
 * fontFamily value and skips all other names. It builds GlobalConfig only after endObject. toJson
 * writes that one field back.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for [GlobalConfig]; `fontFamily` is required and must not be null.
 */
class GlobalConfigJsonAdapter(moshi: Moshi) : JsonAdapter<GlobalConfig>() {
    private val options: JsonReader.Options = JsonReader.Options.of("fontFamily")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "fontFamily")

    override fun fromJson(reader: JsonReader): GlobalConfig {
        var fontFamily: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives 0 for "fontFamily" and -1 for any other name, so unknown keys fall
            // to the skip branch.
            when (reader.selectName(options)) {
                // An explicit JSON null fails here at once; if the key repeats, the last value
                // wins.
                0 -> fontFamily = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "fontFamily",
                    "fontFamily",
                    reader,
                )

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Reached with null only when the key never appeared, which is reported as a missing
        // property rather than a null.
        return GlobalConfig(
            fontFamily = fontFamily ?: throw Util.missingProperty("fontFamily", "fontFamily", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: GlobalConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fontFamily")
        stringAdapter.toJson(writer, value_.fontFamily)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(GlobalConfig)"
}
