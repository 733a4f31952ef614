/*
 * Converts MobileTrackingProcessingActivities to and from a JSON object with an id string and a
 * honorMobileTracking boolean, using Moshi. fromJson reads keys in any order into nullable locals
 * and skips unknown keys. It builds the object only after the whole JSON object is consumed, so a
 * missing or null field fails with an exception. toJson writes both fields in a fixed order and
 * rejects a null value.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MobileTrackingProcessingActivitiesJsonAdapter(moshi: Moshi) :
    JsonAdapter<MobileTrackingProcessingActivities>() {
    /**
     * The position of each name here is the index that selectName returns, so it must stay in step
     * with the when branches below: id is 0 and honorMobileTracking is 1.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "id",
            "honorMobileTracking",
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "id",
        )

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(
            Boolean::class.javaPrimitiveType,
            emptySet(),
            "honorMobileTracking",
        )

    override fun toString(): String =
        buildString(56) {
            append("GeneratedJsonAdapter(")
            append("MobileTrackingProcessingActivities")
            append(')')
        }

    override fun fromJson(reader: JsonReader): MobileTrackingProcessingActivities {
        var id: String? = null
        var honorMobileTracking: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice simply overwrites the earlier value. A JSON null for either
            // known key throws at once rather than being stored.
            when (reader.selectName(options)) {
                0 -> {
                    // id
                    id =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "id",
                            "id",
                            reader,
                        )
                }

                1 -> {
                    // honorMobileTracking
                    honorMobileTracking =
                        booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "honorMobileTracking",
                            "honorMobileTracking",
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
        // Both presence checks run after endObject, so an absent key is reported only once the
        // object has been fully read.
        return MobileTrackingProcessingActivities(
            id =
                id ?: throw Util.missingProperty(
                    "id",
                    "id",
                    reader,
                ),
            honorMobileTracking =
                honorMobileTracking ?: throw Util.missingProperty(
                    "honorMobileTracking",
                    "honorMobileTracking",
                    reader,
                ),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: MobileTrackingProcessingActivities?,
    ) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(
            writer,
            value_.id,
        )
        writer.name("honorMobileTracking")
        booleanAdapter.toJson(
            writer,
            value_.honorMobileTracking,
        )
        writer.endObject()
    }
}
