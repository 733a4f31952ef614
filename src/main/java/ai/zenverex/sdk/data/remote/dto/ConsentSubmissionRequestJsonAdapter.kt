/*
 * Converts ConsentSubmissionRequest to and from JSON objects with Moshi, using one delegate
 * adapter per property type taken from the Moshi instance when the adapter is built. fromJson
 * matches each key against a fixed options table and reads its value into a local nullable
 * variable. It then builds the object through the primary constructor, or, when platform was
 * absent, through a reflectively found constructor that fills in that default. toJson writes every
 * property under its JSON name in a fixed order. The only mutable state kept between calls is the
 * cached reflective constructor.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.lang.reflect.Type

class ConsentSubmissionRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ConsentSubmissionRequest>() {
    /**
     * Positions in this list are the indices that selectName returns and that fromJson's when
     * branches match. Reordering, inserting or removing a name must be mirrored there. Index 18
     * also ties platform to bit 18 of the default mask.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "consentRecordedTimestamp", "tenant", "regionName", "userLocation", "packageName",
        "processingActivities", "acceptedAll", "rejectedAll", "newConsent", "deviceName", "anonymizeIp",
        "appId", "appVersion", "userAgent", "deviceId", "userId", "externalUserId",
        "agentVersion", "platform", "isMobileTrackerEnabled"
    )

    /**
     * Adapters are looked up once per adapter instance, and the trailing string is a field name
     * passed to Moshi with the lookup. Primitive long and boolean types are requested, so these
     * delegates work with unboxed values.
     */
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "consentRecordedTimestamp")
    /**
     * One String delegate serves every non-null String property; it is reused for all of them, not
     * only tenant.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "tenant")
    private val userLocationDtoAdapter: JsonAdapter<UserLocationDto> =
        moshi.adapter(UserLocationDto::class.java, emptySet(), "userLocation")
    private val listOfProcessingActivityConsentDtoAdapter: JsonAdapter<List<ProcessingActivityConsentDto>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, ProcessingActivityConsentDto::class.java),
            emptySet(),
            "processingActivities"
        )
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "acceptedAll")
    /**
     * Same String type as stringAdapter but held as nullable, and used only for userId and
     * externalUserId, the two properties that may hold null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "userId")

    @Volatile
    private var constructorRef: Constructor<ConsentSubmissionRequest>? = null

    /**
     * Returns the fixed text GeneratedJsonAdapter(ConsentSubmissionRequest); the 46 is only the
     * builder's initial capacity.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("ConsentSubmissionRequest").append(')')
    }

    /**
     * Keys may arrive in any order, and a repeated key overwrites the earlier value. Each property
     * starts as null so that an absent key can be told apart from a present one.
     */
    override fun fromJson(reader: JsonReader): ConsentSubmissionRequest {
        var consentRecordedTimestamp: Long? = null
        var tenant: String? = null
        var regionName: String? = null
        var userLocation: UserLocationDto? = null
        var packageName: String? = null
        var processingActivities: List<ProcessingActivityConsentDto>? = null
        var acceptedAll: Boolean? = null
        var rejectedAll: Boolean? = null
        var newConsent: Boolean? = null
        var deviceName: String? = null
        var anonymizeIp: Boolean? = null
        var appId: String? = null
        var appVersion: String? = null
        var userAgent: String? = null
        var deviceId: String? = null
        var userId: String? = null
        var externalUserId: String? = null
        var agentVersion: String? = null
        var platform: String? = null
        var isMobileTrackerEnabled: Boolean? = null
        // Bit mask for Kotlin's defaults constructor, where a set bit means that parameter takes
        // its default. Starting at -1 sets all bits, and only bit 18, for platform, is ever
        // cleared.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // -1 means the name is not in options, so both the name and its whole value,
                    // nested or not, are skipped and unknown fields are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                // For non-null properties a JSON null throws at once through unexpectedNull. A key
                // that never appears leaves the variable null, which missingProperty reports after
                // the object ends.
                0 -> consentRecordedTimestamp = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("consentRecordedTimestamp", "consentRecordedTimestamp", reader)
                1 -> tenant = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("tenant", "tenant", reader)
                2 -> regionName = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("regionName", "regionName", reader)
                3 -> userLocation = userLocationDtoAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("userLocation", "userLocation", reader)
                4 -> packageName = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("packageName", "packageName", reader)
                5 -> processingActivities = listOfProcessingActivityConsentDtoAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("processingActivities", "processingActivities", reader)
                6 -> acceptedAll = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("acceptedAll", "acceptedAll", reader)
                7 -> rejectedAll = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("rejectedAll", "rejectedAll", reader)
                8 -> newConsent = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("newConsent", "newConsent", reader)
                9 -> deviceName = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("deviceName", "deviceName", reader)
                10 -> anonymizeIp = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("anonymizeIp", "anonymizeIp", reader)
                11 -> appId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("appId", "appId", reader)
                12 -> appVersion = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("appVersion", "appVersion", reader)
                13 -> userAgent = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("userAgent", "userAgent", reader)
                14 -> deviceId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("deviceId", "deviceId", reader)
                // A JSON null is accepted here, and an absent key also leaves null, so neither of
                // these two properties ever raises an error.
                15 -> userId = nullableStringAdapter.fromJson(reader)
                16 -> externalUserId = nullableStringAdapter.fromJson(reader)
                17 -> agentVersion = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("agentVersion", "agentVersion", reader)
                18 -> {
                    platform = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("platform", "platform", reader)
                    // 0xfffbffff has every bit set except bit 18, so the AND clears platform's bit
                    // to mark it as supplied. Starting from -1 this gives -262145, the value
                    // tested after the loop.
                    mask0 = mask0 and 0xfffbffff.toInt()
                }
                19 -> isMobileTrackerEnabled = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("isMobileTrackerEnabled", "isMobileTrackerEnabled", reader)
            }
        }
        reader.endObject()

        // platform is the only defaulted property; when it was read, the primary constructor is used directly
        if (mask0 == -262145) {
            // The platform cast cannot fail here, because mask0 equals -262145 only after branch
            // 18 assigned a non-null value. Missing required properties throw missingProperty in
            // parameter order, so the first missing one in that order is reported.
            return ConsentSubmissionRequest(
                consentRecordedTimestamp = consentRecordedTimestamp
                    ?: throw Util.missingProperty("consentRecordedTimestamp", "consentRecordedTimestamp", reader),
                tenant = tenant ?: throw Util.missingProperty("tenant", "tenant", reader),
                regionName = regionName ?: throw Util.missingProperty("regionName", "regionName", reader),
                userLocation = userLocation ?: throw Util.missingProperty("userLocation", "userLocation", reader),
                packageName = packageName ?: throw Util.missingProperty("packageName", "packageName", reader),
                processingActivities = processingActivities
                    ?: throw Util.missingProperty("processingActivities", "processingActivities", reader),
                acceptedAll = acceptedAll ?: throw Util.missingProperty("acceptedAll", "acceptedAll", reader),
                rejectedAll = rejectedAll ?: throw Util.missingProperty("rejectedAll", "rejectedAll", reader),
                newConsent = newConsent ?: throw Util.missingProperty("newConsent", "newConsent", reader),
                deviceName = deviceName ?: throw Util.missingProperty("deviceName", "deviceName", reader),
                anonymizeIp = anonymizeIp ?: throw Util.missingProperty("anonymizeIp", "anonymizeIp", reader),
                appId = appId ?: throw Util.missingProperty("appId", "appId", reader),
                appVersion = appVersion ?: throw Util.missingProperty("appVersion", "appVersion", reader),
                userAgent = userAgent ?: throw Util.missingProperty("userAgent", "userAgent", reader),
                deviceId = deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader),
                userId = userId,
                externalUserId = externalUserId,
                agentVersion = agentVersion ?: throw Util.missingProperty("agentVersion", "agentVersion", reader),
                platform = platform as String,
                isMobileTrackerEnabled = isMobileTrackerEnabled
                    ?: throw Util.missingProperty("isMobileTrackerEnabled", "isMobileTrackerEnabled", reader)
            )
        }

        // Reached only when platform was absent. The parameter list mirrors the primary
        // constructor, followed by an Int for the mask and the marker type that Kotlin's defaults
        // constructor takes. It must be kept in step with ConsentSubmissionRequest's constructor.
        val localConstructor = constructorRef ?: ConsentSubmissionRequest::class.java
            .getDeclaredConstructor(
                Long::class.javaPrimitiveType, String::class.java, String::class.java, UserLocationDto::class.java, String::class.java, List::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, String::class.java, Boolean::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }

        // 22 slots: 20 properties, the mask and the marker. Platform's slot stays null, and
        // because bit 18 is still set, the constructor ignores it and uses the property's default.
        val args = arrayOfNulls<Any>(22)
        args[0] = consentRecordedTimestamp ?: throw Util.missingProperty("consentRecordedTimestamp", "consentRecordedTimestamp", reader)
        args[1] = tenant ?: throw Util.missingProperty("tenant", "tenant", reader)
        args[2] = regionName ?: throw Util.missingProperty("regionName", "regionName", reader)
        args[3] = userLocation ?: throw Util.missingProperty("userLocation", "userLocation", reader)
        args[4] = packageName ?: throw Util.missingProperty("packageName", "packageName", reader)
        args[5] = processingActivities ?: throw Util.missingProperty("processingActivities", "processingActivities", reader)
        args[6] = acceptedAll ?: throw Util.missingProperty("acceptedAll", "acceptedAll", reader)
        args[7] = rejectedAll ?: throw Util.missingProperty("rejectedAll", "rejectedAll", reader)
        args[8] = newConsent ?: throw Util.missingProperty("newConsent", "newConsent", reader)
        args[9] = deviceName ?: throw Util.missingProperty("deviceName", "deviceName", reader)
        args[10] = anonymizeIp ?: throw Util.missingProperty("anonymizeIp", "anonymizeIp", reader)
        args[11] = appId ?: throw Util.missingProperty("appId", "appId", reader)
        args[12] = appVersion ?: throw Util.missingProperty("appVersion", "appVersion", reader)
        args[13] = userAgent ?: throw Util.missingProperty("userAgent", "userAgent", reader)
        args[14] = deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader)
        args[15] = userId
        args[16] = externalUserId
        args[17] = agentVersion ?: throw Util.missingProperty("agentVersion", "agentVersion", reader)
        args[18] = platform
        args[19] = isMobileTrackerEnabled ?: throw Util.missingProperty("isMobileTrackerEnabled", "isMobileTrackerEnabled", reader)
        // mask0 is still -1 on this path, so every bit is set. Kotlin checks a bit only for
        // parameters that declare a default, so the explicit values above are used for all the
        // others.
        args[20] = mask0
        // Slot for the DefaultConstructorMarker parameter, which is passed as null.
        args[21] = null

        // This is a reflective call, so an exception thrown inside the constructor arrives wrapped
        // in InvocationTargetException.
        return localConstructor.newInstance(*args)
    }

    /**
     * Writes all twenty keys in the same order as options, including userId and externalUserId
     * when they are null. How a null is rendered depends on the writer's settings. A null value_
     * is rejected before anything is written.
     */
    override fun toJson(writer: JsonWriter, value_: ConsentSubmissionRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("consentRecordedTimestamp")
        longAdapter.toJson(writer, value_.consentRecordedTimestamp)
        writer.name("tenant")
        stringAdapter.toJson(writer, value_.tenant)
        writer.name("regionName")
        stringAdapter.toJson(writer, value_.regionName)
        writer.name("userLocation")
        userLocationDtoAdapter.toJson(writer, value_.userLocation)
        writer.name("packageName")
        stringAdapter.toJson(writer, value_.packageName)
        writer.name("processingActivities")
        listOfProcessingActivityConsentDtoAdapter.toJson(writer, value_.processingActivities)
        writer.name("acceptedAll")
        booleanAdapter.toJson(writer, value_.acceptedAll)
        writer.name("rejectedAll")
        booleanAdapter.toJson(writer, value_.rejectedAll)
        writer.name("newConsent")
        booleanAdapter.toJson(writer, value_.newConsent)
        writer.name("deviceName")
        stringAdapter.toJson(writer, value_.deviceName)
        writer.name("anonymizeIp")
        booleanAdapter.toJson(writer, value_.anonymizeIp)
        writer.name("appId")
        stringAdapter.toJson(writer, value_.appId)
        writer.name("appVersion")
        stringAdapter.toJson(writer, value_.appVersion)
        writer.name("userAgent")
        stringAdapter.toJson(writer, value_.userAgent)
        writer.name("deviceId")
        stringAdapter.toJson(writer, value_.deviceId)
        writer.name("userId")
        nullableStringAdapter.toJson(writer, value_.userId)
        writer.name("externalUserId")
        nullableStringAdapter.toJson(writer, value_.externalUserId)
        writer.name("agentVersion")
        stringAdapter.toJson(writer, value_.agentVersion)
        writer.name("platform")
        stringAdapter.toJson(writer, value_.platform)
        writer.name("isMobileTrackerEnabled")
        booleanAdapter.toJson(writer, value_.isMobileTrackerEnabled)
        writer.endObject()
    }
}
