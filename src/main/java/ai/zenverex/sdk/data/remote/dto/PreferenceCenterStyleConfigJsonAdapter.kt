/*
 * Converts the preference center style object between JSON and PreferenceCenterStyleConfig using
 * Moshi's streaming reader and writer. The options table maps each expected key to an index.
 * fromJson sends each index to one of four shared delegate adapters and keeps the values in local
 * variables until the object closes. Only preferenceCenterType may be absent or null; every other
 * key must be present with a non-null value, or reading throws. toJson writes all nine keys in one
 * fixed order through the same delegates.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class PreferenceCenterStyleConfigJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PreferenceCenterStyleConfig>() {
    /**
     * The order of names here fixes the indices that selectName returns and that the when branches
     * in fromJson expect: backgroundColor is 0 and textColor is 8. Reordering or inserting a name
     * must be matched by renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("backgroundColor",
        "preferenceCenterType", "primaryButton", "secondaryButton", "showAcceptBtn",
        "showCloseBtn", "showRejectBtn", "showSaveBtn", "textColor")

    /**
     * Shared by backgroundColor and textColor; the last argument names only the first property it
     * serves.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "backgroundColor")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "preferenceCenterType")

    /**
     * One instance reads and writes both primaryButton and secondaryButton.
     */
    private val buttonStyleConfigAdapter: JsonAdapter<ButtonStyleConfig> =
        moshi.adapter(ButtonStyleConfig::class.java, emptySet(), "primaryButton")

    /**
     * Serves the four visibility flags showAcceptBtn, showCloseBtn, showRejectBtn and showSaveBtn.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "showAcceptBtn")

    /**
     * Returns a fixed label naming the target class; the capacity of 49 is exactly that label's
     * length (21 + 27 + 1).
     */
    public override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(").append("PreferenceCenterStyleConfig").append(')')
    }

    /**
     * Reads one JSON object in a single pass, with each field starting as null. After endObject, a
     * required field that is still null means its key never appeared, which raises
     * missingProperty. A key present with a null value raises unexpectedNull inside the loop
     * instead. A repeated key overwrites the earlier value.
     */
    public override fun fromJson(reader: JsonReader): PreferenceCenterStyleConfig {
        var backgroundColor: String? = null
        var preferenceCenterType: String? = null
        var primaryButton: ButtonStyleConfig? = null
        var secondaryButton: ButtonStyleConfig? = null
        var showAcceptBtn: Boolean? = null
        var showCloseBtn: Boolean? = null
        var showRejectBtn: Boolean? = null
        var showSaveBtn: Boolean? = null
        var textColor: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key, such as a hypothetical "theme", gets -1. Both the name and
                    // its whole value, nested objects included, are skipped so the loop stays
                    // aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    backgroundColor =
                            stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("backgroundColor",
                                    "backgroundColor", reader)
                }
                // The only optional field: a missing key and an explicit null both leave it null,
                // and no error is raised.
                1 -> preferenceCenterType = nullableStringAdapter.fromJson(reader)
                2 -> {
                    primaryButton =
                            buttonStyleConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("primaryButton",
                                    "primaryButton", reader)
                }
                3 -> {
                    secondaryButton =
                            buttonStyleConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("secondaryButton",
                                    "secondaryButton", reader)
                }
                4 -> {
                    showAcceptBtn =
                            booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showAcceptBtn",
                                    "showAcceptBtn", reader)
                }
                5 -> {
                    showCloseBtn =
                            booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showCloseBtn",
                                    "showCloseBtn", reader)
                }
                6 -> {
                    showRejectBtn =
                            booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showRejectBtn",
                                    "showRejectBtn", reader)
                }
                7 -> {
                    showSaveBtn =
                            booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showSaveBtn",
                                    "showSaveBtn", reader)
                }
                8 -> {
                    textColor = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("textColor",
                            "textColor", reader)
                }
            }
        }
        reader.endObject()
        return PreferenceCenterStyleConfig(
            backgroundColor = backgroundColor ?: throw Util.missingProperty("backgroundColor",
                    "backgroundColor", reader),
            preferenceCenterType = preferenceCenterType,
            primaryButton = primaryButton ?: throw Util.missingProperty("primaryButton",
                    "primaryButton", reader),
            secondaryButton = secondaryButton ?: throw Util.missingProperty("secondaryButton",
                    "secondaryButton", reader),
            showAcceptBtn = showAcceptBtn ?: throw Util.missingProperty("showAcceptBtn",
                    "showAcceptBtn", reader),
            showCloseBtn = showCloseBtn ?: throw Util.missingProperty("showCloseBtn", "showCloseBtn",
                    reader),
            showRejectBtn = showRejectBtn ?: throw Util.missingProperty("showRejectBtn",
                    "showRejectBtn", reader),
            showSaveBtn = showSaveBtn ?: throw Util.missingProperty("showSaveBtn", "showSaveBtn",
                    reader),
            textColor = textColor ?: throw Util.missingProperty("textColor", "textColor", reader),
        )
    }

    /**
     * Writes the nine keys in fixed order, whatever the key order was when read. A null value is
     * refused with NullPointerException, so callers that need null must wrap this adapter with
     * nullSafe().
     */
    public override fun toJson(writer: JsonWriter, value_: PreferenceCenterStyleConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("backgroundColor")
        stringAdapter.toJson(writer, value_.backgroundColor)
        // preferenceCenterType is always named, and its value, null included, is handed to the
        // nullable adapter.
        writer.name("preferenceCenterType")
        nullableStringAdapter.toJson(writer, value_.preferenceCenterType)
        writer.name("primaryButton")
        buttonStyleConfigAdapter.toJson(writer, value_.primaryButton)
        writer.name("secondaryButton")
        buttonStyleConfigAdapter.toJson(writer, value_.secondaryButton)
        writer.name("showAcceptBtn")
        booleanAdapter.toJson(writer, value_.showAcceptBtn)
        writer.name("showCloseBtn")
        booleanAdapter.toJson(writer, value_.showCloseBtn)
        writer.name("showRejectBtn")
        booleanAdapter.toJson(writer, value_.showRejectBtn)
        writer.name("showSaveBtn")
        booleanAdapter.toJson(writer, value_.showSaveBtn)
        writer.name("textColor")
        stringAdapter.toJson(writer, value_.textColor)
        writer.endObject()
    }
}
