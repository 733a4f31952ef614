/*
 * Converts BehaviorResult to and from JSON with Moshi. Reading walks one object key by key,
 * matches each key against a fixed option table and hands the value to the sub-adapter for that
 * field's type, skipping keys it does not know. Each field is held in a nullable local and checked
 * only after the object closes, so key order in the input does not matter. Writing emits all nine
 * keys in one fixed order through the same sub-adapters.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class BehaviorResultJsonAdapter(moshi: Moshi) : JsonAdapter<BehaviorResult>() {
    /**
     * The position of each name here is its branch number in fromJson, so reordering or inserting
     * a name must be mirrored there; for example, "tenant" is index 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("behaviors",
        "locations", "regionName", "tenant", "packageName", "version", "appId", "appVersion",
        "behaviorId")

    /**
     * Delegates the nested object to whatever adapter the Moshi instance supplies for
     * BehaviorProperties, with no qualifier annotations.
     */
    private val behaviorPropertiesAdapter: JsonAdapter<BehaviorProperties> =
            moshi.adapter(BehaviorProperties::class.java, emptySet(), "behaviors")

    /**
     * Built from a parameterized List<BehaviorLocation> type so that each element is parsed as a
     * BehaviorLocation rather than a raw map.
     */
    private val listOfBehaviorLocationAdapter: JsonAdapter<List<BehaviorLocation>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, BehaviorLocation::class.java),
                    emptySet(), "locations")

    /**
     * This one instance reads and writes all seven string fields.
     */
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "regionName")

    override fun toString(): String = "GeneratedJsonAdapter(BehaviorResult)"

    /**
     * Fails rather than returning partial data: a JSON null on any known key throws at that key,
     * and a key that never appears throws after the object closes.
     */
    override fun fromJson(reader: JsonReader): BehaviorResult {
        var behaviors: BehaviorProperties? = null
        var locations: List<BehaviorLocation>? = null
        var regionName: String? = null
        var tenant: String? = null
        var packageName: String? = null
        var version: String? = null
        var appId: String? = null
        var appVersion: String? = null
        var behaviorId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the matching index in options, or -1 for a name not listed; if a
            // key repeats in the object, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                // The elvis throw turns an explicit JSON null into an error, even though the local
                // itself is nullable.
                0 -> behaviors = behaviorPropertiesAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("behaviors", "behaviors", reader)
                1 -> {
                    locations =
                            listOfBehaviorLocationAdapter.fromJson(reader) ?: throw
                                    Util.unexpectedNull("locations", "locations", reader)
                }

                2 -> regionName = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("regionName", "regionName", reader)
                3 -> tenant =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tenant",
                                "tenant", reader)

                4 -> packageName = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("packageName", "packageName", reader)
                5 -> version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
                        "version", reader)
                6 -> appId =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appId",
                                "appId", reader)

                7 -> appVersion = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("appVersion", "appVersion", reader)
                8 -> behaviorId = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("behaviorId", "behaviorId", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards the whole value, nested objects or arrays included, so
                    // the reader stays aligned on the next key.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace before the missing-key checks run.
        reader.endObject()
        // Any local still null here means its key never appeared; for example, an object without
        // "appId" throws here and names appId.
        return BehaviorResult(
            behaviors = behaviors ?: throw Util.missingProperty("behaviors", "behaviors", reader),
            locations = locations ?: throw Util.missingProperty("locations", "locations", reader),
            regionName = regionName ?: throw Util.missingProperty("regionName", "regionName",
                    reader),
            tenant = tenant ?: throw Util.missingProperty("tenant", "tenant", reader),
            packageName = packageName ?: throw Util.missingProperty("packageName", "packageName",
                    reader),
            version = version ?: throw Util.missingProperty("version", "version", reader),
            appId = appId ?: throw Util.missingProperty("appId", "appId", reader),
            appVersion = appVersion ?: throw Util.missingProperty("appVersion", "appVersion", reader),
            behaviorId = behaviorId ?: throw Util.missingProperty("behaviorId", "behaviorId", reader)
        )
    }

    /**
     * Writes keys in the same order as the options table, whatever order they were read in.
     */
    override fun toJson(writer: JsonWriter, value: BehaviorResult?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is written and none is omitted, since none can be null.
        writer.beginObject()
        writer.name("behaviors")
        behaviorPropertiesAdapter.toJson(writer, value.behaviors)
        writer.name("locations")
        listOfBehaviorLocationAdapter.toJson(writer, value.locations)
        writer.name("regionName")
        stringAdapter.toJson(writer, value.regionName)
        writer.name("tenant")
        stringAdapter.toJson(writer, value.tenant)
        writer.name("packageName")
        stringAdapter.toJson(writer, value.packageName)
        writer.name("version")
        stringAdapter.toJson(writer, value.version)
        writer.name("appId")
        stringAdapter.toJson(writer, value.appId)
        writer.name("appVersion")
        stringAdapter.toJson(writer, value.appVersion)
        writer.name("behaviorId")
        stringAdapter.toJson(writer, value.behaviorId)
        writer.endObject()
    }
}
