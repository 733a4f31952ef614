/*
 * Converts PreferenceCenterLocaleContent to and from a JSON object with six string fields, using
 * Moshi. fromJson accepts the fields in any order, skips keys it does not know, and builds the
 * object only after the closing brace has been read. toJson writes the same six fields in a fixed
 * order. A single String adapter handles every field, and any field that is null or absent makes
 * reading fail.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PreferenceCenterLocaleContentJsonAdapter(moshi: Moshi) : JsonAdapter<PreferenceCenterLocaleContent>() {
    /**
     * selectName returns the index of a name in this list, so the order here must match the when
     * branches 0 to 5 in fromJson. For example, "locale" is index 2 and is handled by branch 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "acceptAllButtonText",
        "description",
        "locale",
        "rejectAllButtonText",
        "saveButtonText",
        "title"
    )
    
    /**
     * One adapter serves all six fields because each of them is a String.
     */
    private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "acceptAllButtonText"
    )
    
    override fun toString(): String {
        return buildString(51) {
            append("GeneratedJsonAdapter(").append("PreferenceCenterLocaleContent").append(')')
        }
    }
    
    override fun fromJson(reader: JsonReader): PreferenceCenterLocaleContent {
        // Each local stays null until its key is read, so after the loop a null local means that
        // key never appeared.
        var _acceptAllButtonText: String? = null
        var _description: String? = null
        var _locale: String? = null
        var _rejectAllButtonText: String? = null
        var _saveButtonText: String? = null
        var _title: String? = null
        
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that is not in options gives -1, and its name and value are both skipped, so
            // extra keys from the server do not cause an error.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null throws at once. If a key appears twice, the last value
                // read is the one kept.
                0 -> _acceptAllButtonText = nullableStringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("acceptAllButtonText", "acceptAllButtonText", reader)
                1 -> _description = nullableStringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("description", "description", reader)
                2 -> _locale = nullableStringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("locale", "locale", reader)
                3 -> _rejectAllButtonText = nullableStringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("rejectAllButtonText", "rejectAllButtonText", reader)
                4 -> _saveButtonText = nullableStringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("saveButtonText", "saveButtonText", reader)
                5 -> _title = nullableStringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("title", "title", reader)
            }
        }
        reader.endObject()
        
        // Any key that never appeared throws a missing-property error here, after endObject has
        // consumed the whole object.
        return PreferenceCenterLocaleContent(
            acceptAllButtonText = _acceptAllButtonText
                ?: throw Util.missingProperty("acceptAllButtonText", "acceptAllButtonText", reader),
            description = _description
                ?: throw Util.missingProperty("description", "description", reader),
            locale = _locale
                ?: throw Util.missingProperty("locale", "locale", reader),
            rejectAllButtonText = _rejectAllButtonText
                ?: throw Util.missingProperty("rejectAllButtonText", "rejectAllButtonText", reader),
            saveButtonText = _saveButtonText
                ?: throw Util.missingProperty("saveButtonText", "saveButtonText", reader),
            title = _title
                ?: throw Util.missingProperty("title", "title", reader)
        )
    }
    
    override fun toJson(writer: JsonWriter, value: PreferenceCenterLocaleContent?) {
        // A null value is refused. Callers that need to write null must wrap the adapter with
        // nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Fields are written in one fixed order, whatever order they were read in.
        writer.beginObject()
        writer.name("acceptAllButtonText")
        nullableStringAdapter.toJson(writer, value.acceptAllButtonText)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)
        writer.name("locale")
        nullableStringAdapter.toJson(writer, value.locale)
        writer.name("rejectAllButtonText")
        nullableStringAdapter.toJson(writer, value.rejectAllButtonText)
        writer.name("saveButtonText")
        nullableStringAdapter.toJson(writer, value.saveButtonText)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)
        writer.endObject()
    }
}
