/*
 * Converts BannerLocaleContent to and from a JSON object with Moshi's streaming reader and writer.
 * Reading matches each key against a fixed option table and holds values in nullable locals. It
 * skips unknown keys and builds the data class only after the object closes. Writing emits all ten
 * keys in one fixed order, and both directions share two string adapters resolved once from the
 * given Moshi.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for BannerLocaleContent.
 */
class BannerLocaleContentJsonAdapter(moshi: Moshi) : JsonAdapter<BannerLocaleContent>() {
    /**
     * Key order here sets the indices selectName returns, so the when branches in fromJson must
     * keep the same numbering; for example "locale" is index 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "acceptButtonText", "description", "dsrPortalLink", "dsrPortalLinkLabel",
        "locale", "preferenceCenterButtonText", "privacyPolicyLink", "privacyPortalLinkLabel",
        "rejectButtonText", "title"
    )

    /**
     * Serves the six required fields; a null it yields becomes an error in fromJson instead of
     * being stored.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "acceptButtonText")
    /**
     * Serves the four optional link and label fields, whose nulls pass through unchanged.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "dsrPortalLink")

    override fun fromJson(reader: JsonReader): BannerLocaleContent {
        var acceptButtonText: String? = null
        var description: String? = null
        var dsrPortalLink: String? = null
        var dsrPortalLinkLabel: String? = null
        var locale: String? = null
        var preferenceCenterButtonText: String? = null
        var privacyPolicyLink: String? = null
        var privacyPortalLinkLabel: String? = null
        var rejectButtonText: String? = null
        var title: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value. A key outside the table, such as
            // "theme", gives -1 and its name and value are both skipped, so extra fields do not
            // break parsing.
            when (reader.selectName(options)) {
                // An explicit JSON null for a required key fails here at once, naming the field
                // and the reader's path.
                0 -> acceptButtonText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("acceptButtonText", "acceptButtonText", reader)
                1 -> description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description", "description", reader)
                // Optional keys may hold null or be left out entirely, which leaves the local
                // null.
                2 -> dsrPortalLink = nullableStringAdapter.fromJson(reader)
                3 -> dsrPortalLinkLabel = nullableStringAdapter.fromJson(reader)
                4 -> locale = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("locale", "locale", reader)
                5 -> preferenceCenterButtonText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("preferenceCenterButtonText", "preferenceCenterButtonText", reader)
                6 -> privacyPolicyLink = nullableStringAdapter.fromJson(reader)
                7 -> privacyPortalLinkLabel = nullableStringAdapter.fromJson(reader)
                8 -> rejectButtonText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rejectButtonText", "rejectButtonText", reader)
                9 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // Absence is checked only after the whole object is consumed: a required local still null
        // means its key never appeared, so an object lacking "title" fails here with
        // missingProperty.
        return BannerLocaleContent(
            acceptButtonText = acceptButtonText ?: throw Util.missingProperty("acceptButtonText", "acceptButtonText", reader),
            description = description ?: throw Util.missingProperty("description", "description", reader),
            dsrPortalLink = dsrPortalLink,
            dsrPortalLinkLabel = dsrPortalLinkLabel,
            locale = locale ?: throw Util.missingProperty("locale", "locale", reader),
            preferenceCenterButtonText = preferenceCenterButtonText ?: throw Util.missingProperty("preferenceCenterButtonText", "preferenceCenterButtonText", reader),
            privacyPolicyLink = privacyPolicyLink,
            privacyPortalLinkLabel = privacyPortalLinkLabel,
            rejectButtonText = rejectButtonText ?: throw Util.missingProperty("rejectButtonText", "rejectButtonText", reader),
            title = title ?: throw Util.missingProperty("title", "title", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: BannerLocaleContent?): Unit {
        // A null value is refused outright; writing null needs the adapter wrapped with nullSafe.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("acceptButtonText"); stringAdapter.toJson(writer, value.acceptButtonText)
        writer.name("description"); stringAdapter.toJson(writer, value.description)
        writer.name("dsrPortalLink"); nullableStringAdapter.toJson(writer, value.dsrPortalLink)
        writer.name("dsrPortalLinkLabel"); nullableStringAdapter.toJson(writer, value.dsrPortalLinkLabel)
        writer.name("locale"); stringAdapter.toJson(writer, value.locale)
        writer.name("preferenceCenterButtonText"); stringAdapter.toJson(writer, value.preferenceCenterButtonText)
        writer.name("privacyPolicyLink"); nullableStringAdapter.toJson(writer, value.privacyPolicyLink)
        writer.name("privacyPortalLinkLabel"); nullableStringAdapter.toJson(writer, value.privacyPortalLinkLabel)
        writer.name("rejectButtonText"); stringAdapter.toJson(writer, value.rejectButtonText)
        writer.name("title"); stringAdapter.toJson(writer, value.title)
        writer.endObject()
    }

    /**
     * Names the adapted type when the adapter is printed.
     */
    override fun toString(): String = "GeneratedJsonAdapter(${"BannerLocaleContent"})"
}
