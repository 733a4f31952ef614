/*
 * Converts LocaleResponse to and from a JSON object with a single "results" key, and hands the
 * list itself to a Moshi adapter for List<LocaleResult>. fromJson matches each key against the
 * prepared options and skips any key it does not know. It throws if results is null or never
 * appears. toJson writes the same single key and rejects a null value unless the adapter is
 * wrapped with nullSafe().
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class LocaleResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LocaleResponse>() {
    /**
     * Index 0 from selectName stands for "results", so this order must match the when branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("results")

    private val listOfLocaleResultAdapter: JsonAdapter<List<LocaleResult>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, LocaleResult::class.java),
            emptySet(), "results")

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("LocaleResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): LocaleResponse {
        var results: List<LocaleResult>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here throws at once and does not wait for the missing-key check
                // below.
                0 -> results =
                    listOfLocaleResultAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("results", "results", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // results is still null here only when the key never appeared, so an input of {} throws
        // missingProperty.
        return LocaleResponse(
            results = results ?: throw Util.missingProperty("results", "results", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: LocaleResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("results")
        listOfLocaleResultAdapter.toJson(writer, value_.results)
        writer.endObject()
    }
}
