/*
 * Converts BannerStyleConfig to and from JSON through Moshi's streaming JsonReader and JsonWriter.
 * fromJson matches each key by its index in a fixed option list, reads the value with one of three
 * delegate adapters, and keeps it in a nullable local. Once the object is closed, it builds the
 * config and throws if any of the eight fields never appeared. toJson writes all eight keys in a
 * fixed order through the same delegates, which come from the Moshi instance passed to the
 * constructor.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class BannerStyleConfigJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<BannerStyleConfig>() {
    /**
     * The order of these names sets the indices that selectName returns in fromJson (0 for
     * backgroundColor through 7 for textColor), so changing this list without changing the when
     * branches sends values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "backgroundColor",
        "preferenceCenterButton",
        "primaryButton",
        "showAcceptAllBtn",
        "showCloseBtn",
        "showPreferenceCenterBtn",
        "showRejectAllBtn",
        "textColor"
    )

    /**
     * One adapter serves both backgroundColor and textColor, and the name argument only labels the
     * lookup.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "backgroundColor")

    /**
     * Shared by preferenceCenterButton and primaryButton.
     */
    private val buttonStyleConfigAdapter: JsonAdapter<ButtonStyleConfig> =
        moshi.adapter(ButtonStyleConfig::class.java, emptySet(), "preferenceCenterButton")

    /**
     * A boxed Boolean adapter shared by all four show flags, so a JSON null reaches the null check
     * below and does not fail inside the primitive read.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "showAcceptAllBtn")

    public override fun toString(): String =
        "GeneratedJsonAdapter(${"BannerStyleConfig"})"

    public override fun fromJson(reader: JsonReader): BannerStyleConfig {
        // A null local means that key has not been read yet, which is what the missingProperty
        // checks after the loop rely on.
        var backgroundColor: String? = null
        var preferenceCenterButton: ButtonStyleConfig? = null
        var primaryButton: ButtonStyleConfig? = null
        var showAcceptAllBtn: Boolean? = null
        var showCloseBtn: Boolean? = null
        var showPreferenceCenterBtn: Boolean? = null
        var showRejectAllBtn: Boolean? = null
        var textColor: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Returns the key's index in options, or -1 if the key is not in the list.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName consumes only the key, so the value must also be skipped, or the
                    // next pass would read that value as a name.
                    reader.skipValue()
                }
                // An explicit JSON null throws unexpectedNull here instead of being stored, so a
                // null value and an absent key fail with different errors. If a key repeats, the
                // last value wins.
                0 -> backgroundColor = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "backgroundColor", "backgroundColor", reader)
                1 -> preferenceCenterButton = buttonStyleConfigAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("preferenceCenterButton", "preferenceCenterButton",
                        reader)
                2 -> primaryButton = buttonStyleConfigAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("primaryButton", "primaryButton", reader)
                3 -> showAcceptAllBtn = booleanAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("showAcceptAllBtn", "showAcceptAllBtn", reader)
                4 -> showCloseBtn = booleanAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("showCloseBtn", "showCloseBtn", reader)
                5 -> showPreferenceCenterBtn = booleanAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("showPreferenceCenterBtn", "showPreferenceCenterBtn",
                        reader)
                6 -> showRejectAllBtn = booleanAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("showRejectAllBtn", "showRejectAllBtn", reader)
                7 -> textColor = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "textColor", "textColor", reader)
                else -> {
                }
            }
        }
        // Called only after hasNext turns false, once every member of the object has been
        // consumed.
        reader.endObject()
        // Any local still null here means its key never appeared, for example a payload that has
        // seven keys but no textColor fails on textColor even though the rest are present.
        return BannerStyleConfig(
            backgroundColor = backgroundColor ?: throw Util.missingProperty("backgroundColor",
                "backgroundColor", reader),
            preferenceCenterButton = preferenceCenterButton ?: throw
                Util.missingProperty("preferenceCenterButton", "preferenceCenterButton", reader),
            primaryButton = primaryButton ?: throw Util.missingProperty("primaryButton",
                "primaryButton", reader),
            showAcceptAllBtn = showAcceptAllBtn ?: throw
                Util.missingProperty("showAcceptAllBtn", "showAcceptAllBtn", reader),
            showCloseBtn = showCloseBtn ?: throw Util.missingProperty("showCloseBtn",
                "showCloseBtn", reader),
            showPreferenceCenterBtn = showPreferenceCenterBtn ?: throw
                Util.missingProperty("showPreferenceCenterBtn", "showPreferenceCenterBtn", reader),
            showRejectAllBtn = showRejectAllBtn ?: throw
                Util.missingProperty("showRejectAllBtn", "showRejectAllBtn", reader),
            textColor = textColor ?: throw Util.missingProperty("textColor", "textColor", reader)
        )
    }

    /**
     * Rejects a null value outright, so nullable output needs the nullSafe wrapper named in the
     * message.
     */
    public override fun toJson(writer: JsonWriter, value_: BannerStyleConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Always writes all eight keys in this order, whatever order they had in the JSON that was
        // read.
        writer.beginObject()
        writer.name("backgroundColor")
        stringAdapter.toJson(writer, value_.backgroundColor)
        writer.name("preferenceCenterButton")
        buttonStyleConfigAdapter.toJson(writer, value_.preferenceCenterButton)
        writer.name("primaryButton")
        buttonStyleConfigAdapter.toJson(writer, value_.primaryButton)
        writer.name("showAcceptAllBtn")
        booleanAdapter.toJson(writer, value_.showAcceptAllBtn)
        writer.name("showCloseBtn")
        booleanAdapter.toJson(writer, value_.showCloseBtn)
        writer.name("showPreferenceCenterBtn")
        booleanAdapter.toJson(writer, value_.showPreferenceCenterBtn)
        writer.name("showRejectAllBtn")
        booleanAdapter.toJson(writer, value_.showRejectAllBtn)
        writer.name("textColor")
        stringAdapter.toJson(writer, value_.textColor)
        writer.endObject()
    }
}
