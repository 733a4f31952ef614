/*
 * Converts the wrapper object holding a single results array to and from
 * ProcessingActivitiesResponse. The list itself goes to a Moshi adapter for
 * List<ProcessingActivityDto>, which handles each element in turn. fromJson ignores any other key
 * and requires results to be present and non-null; toJson always writes exactly one results key.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class ProcessingActivitiesResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ProcessingActivitiesResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("results")

    /**
     * Built from a parameterized List type so that the resolved adapter knows the element type
     * ProcessingActivityDto.
     */
    private val listOfProcessingActivityDtoAdapter: JsonAdapter<List<ProcessingActivityDto>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            ProcessingActivityDto::class.java), emptySet(), "results")

    public override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("ProcessingActivitiesResponse").append(')')
    }

    /**
     * An empty array is accepted and yields an empty list; only a missing key or a null value
     * throws.
     */
    public override fun fromJson(reader: JsonReader): ProcessingActivitiesResponse {
        var results: List<ProcessingActivityDto>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    results = listOfProcessingActivityDtoAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("results", "results", reader)
                }
            }
        }
        reader.endObject()
        return ProcessingActivitiesResponse(
            results = results ?: throw Util.missingProperty("results", "results", reader),
        )
    }

    public override fun toJson(writer: JsonWriter, value_: ProcessingActivitiesResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("results")
        listOfProcessingActivityDtoAdapter.toJson(writer, value_.results)
        writer.endObject()
    }
}
