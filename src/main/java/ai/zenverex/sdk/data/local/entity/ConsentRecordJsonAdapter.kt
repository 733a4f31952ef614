/*
 * Converts ConsentRecord objects to and from JSON objects with Moshi. Each property goes through a
 * per-type adapter that is obtained once in the constructor. fromJson matches incoming names
 * against a fixed option table and holds each value in a local. It also records in a bitmask which
 * of four defaultable parameters were present. It then calls the constructor directly when all
 * four are present, or otherwise calls the Kotlin defaults constructor, which it finds by
 * reflection and caches in constructorRef. toJson writes all seventeen properties in the same
 * order as the option table.
 */
package ai.zenverex.sdk.data.local.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ConsentRecordJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ConsentRecord>() {
  /**
   * Each name's position is the index selectName returns in fromJson, and bit N of mask0 belongs
   * to constructor parameter N. Reordering this list therefore means changing the when branches
   * and the mask constants together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("consentRecordedTimestamp",
      "tenant", "regionName", "userLocation", "packageName", "processingActivities", "acceptedAll",
      "rejectedAll", "deviceName", "appId", "appVersion", "userAgent", "deviceId", "userId",
      "externalUserId", "agentVersion", "isMobileTrackerEnabled")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "consentRecordedTimestamp")

  /**
   * The third argument is only the property name reported in errors. One adapter per type serves
   * every property of that type, so this one also reads regionName, packageName, appId and the
   * other non-null strings.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "tenant")

  private val userLocationAdapter: JsonAdapter<UserLocation> =
      moshi.adapter(UserLocation::class.java, emptySet(), "userLocation")

  private val listOfProcessingActivityConsentAdapter:
      JsonAdapter<List<ProcessingActivityConsent>> =
          moshi.adapter(Types.newParameterizedType(List::class.java, ProcessingActivityConsent::class.java),
          emptySet(), "processingActivities")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "acceptedAll")

  /**
   * This is the same String type as stringAdapter but declared nullable, so userId and
   * externalUserId accept JSON null instead of failing with unexpectedNull.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "userId")

  @Volatile
  private var constructorRef: Constructor<ConsentRecord>? = null

  /**
   * The capacity 35 is the exact length of "GeneratedJsonAdapter(ConsentRecord)": 21 + 13 + 1
   * characters.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("ConsentRecord").append(')') }

  override fun fromJson(reader: JsonReader): ConsentRecord {
    // A null local means the name has not been seen yet. Required properties are checked only
    // after the whole object has been consumed.
    var consentRecordedTimestamp: Long? = null
    var tenant: String? = null
    var regionName: String? = null
    var userLocation: UserLocation? = null
    var packageName: String? = null
    var processingActivities: List<ProcessingActivityConsent>? = null
    var acceptedAll: Boolean? = null
    var rejectedAll: Boolean? = null
    var deviceName: String? = null
    var appId: String? = null
    var appVersion: String? = null
    var userAgent: String? = null
    var deviceId: String? = null
    var userId: String? = null
    var externalUserId: String? = null
    var agentVersion: String? = null
    // The value false is only a placeholder for the primitive parameter. When the name is absent,
    // bit 16 stays set and the defaults constructor ignores this value.
    var isMobileTrackerEnabled: Boolean = false
    // mask0 starts with every bit set, and each branch for a defaultable parameter clears its bit.
    // For example, reading only deviceName leaves 0xfffffeff.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // -1 means the name is not in options, so both the name and its value are skipped. If a name
      // appears twice, the later value overwrites the earlier one.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null for a required property fails here with unexpectedNull. An absent
        // property fails later with missingProperty.
        0 -> consentRecordedTimestamp = longAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("consentRecordedTimestamp", "consentRecordedTimestamp", reader)
        1 -> tenant = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tenant", "tenant",
            reader)
        2 -> regionName = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("regionName", "regionName", reader)
        3 -> userLocation = userLocationAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("userLocation", "userLocation", reader)
        4 -> packageName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("packageName",
            "packageName", reader)
        5 -> processingActivities = listOfProcessingActivityConsentAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("processingActivities", "processingActivities", reader)
        6 -> acceptedAll = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("acceptedAll",
            "acceptedAll", reader)
        7 -> rejectedAll = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rejectedAll",
            "rejectedAll", reader)
        8 -> {
          deviceName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceName",
              "deviceName", reader)
          // This clears bit 8 (0x100), matching deviceName's index 8 in options and in the
          // constructor.
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> appId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appId", "appId",
            reader)
        10 -> appVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appVersion",
            "appVersion", reader)
        11 -> userAgent = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userAgent",
            "userAgent", reader)
        12 -> deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
            "deviceId", reader)
        13 -> {
          userId = nullableStringAdapter.fromJson(reader)
          // The bit is cleared even when the value read is JSON null. So an explicit null is
          // passed through rather than replaced by the parameter's default.
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          externalUserId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> agentVersion = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("agentVersion", "agentVersion", reader)
        16 -> {
          isMobileTrackerEnabled = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("isMobileTrackerEnabled", "isMobileTrackerEnabled", reader)
          // This clears bit 16 (0x10000), the last parameter index.
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // 0xfffe9eff is all ones with bits 8, 13, 14 and 16 cleared, which happens only when
    // deviceName, userId, externalUserId and isMobileTrackerEnabled were all read. For example, if
    // userId is missing, bit 13 remains set, the mask is 0xfffebeff, and the reflective path is
    // taken.
    if (mask0 == 0xfffe9eff.toInt()) {
      // All parameters with defaults are assigned, invoke the constructor directly
      return ConsentRecord(
          consentRecordedTimestamp = consentRecordedTimestamp ?: throw
              Util.missingProperty("consentRecordedTimestamp", "consentRecordedTimestamp", reader),
          tenant = tenant ?: throw Util.missingProperty("tenant", "tenant", reader),
          regionName = regionName ?: throw Util.missingProperty("regionName", "regionName", reader),
          userLocation = userLocation ?: throw Util.missingProperty("userLocation", "userLocation",
              reader),
          packageName = packageName ?: throw Util.missingProperty("packageName", "packageName",
              reader),
          processingActivities = processingActivities ?: throw
              Util.missingProperty("processingActivities", "processingActivities", reader),
          acceptedAll = acceptedAll ?: throw Util.missingProperty("acceptedAll", "acceptedAll",
              reader),
          rejectedAll = rejectedAll ?: throw Util.missingProperty("rejectedAll", "rejectedAll",
              reader),
          deviceName = deviceName as String,
          appId = appId ?: throw Util.missingProperty("appId", "appId", reader),
          appVersion = appVersion ?: throw Util.missingProperty("appVersion", "appVersion", reader),
          userAgent = userAgent ?: throw Util.missingProperty("userAgent", "userAgent", reader),
          deviceId = deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader),
          userId = userId,
          externalUserId = externalUserId,
          agentVersion = agentVersion ?: throw Util.missingProperty("agentVersion", "agentVersion",
              reader),
          isMobileTrackerEnabled = isMobileTrackerEnabled
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    @Suppress("UNCHECKED_CAST", "RestrictedApi")
    val localConstructor: Constructor<ConsentRecord> = this.constructorRef ?:
        ConsentRecord::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
        String::class.java, String::class.java, UserLocation::class.java, String::class.java,
        List::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Absent defaultable values are passed as null or false. The trailing mask0 tells the defaults
    // constructor which parameters to replace with their declared defaults, and the final null
    // fills the marker parameter.
    return localConstructor.newInstance(
        consentRecordedTimestamp ?: throw Util.missingProperty("consentRecordedTimestamp",
        "consentRecordedTimestamp", reader),
        tenant ?: throw Util.missingProperty("tenant", "tenant", reader),
        regionName ?: throw Util.missingProperty("regionName", "regionName", reader),
        userLocation ?: throw Util.missingProperty("userLocation", "userLocation", reader),
        packageName ?: throw Util.missingProperty("packageName", "packageName", reader),
        processingActivities ?: throw Util.missingProperty("processingActivities",
        "processingActivities", reader),
        acceptedAll ?: throw Util.missingProperty("acceptedAll", "acceptedAll", reader),
        rejectedAll ?: throw Util.missingProperty("rejectedAll", "rejectedAll", reader),
        deviceName,
        appId ?: throw Util.missingProperty("appId", "appId", reader),
        appVersion ?: throw Util.missingProperty("appVersion", "appVersion", reader),
        userAgent ?: throw Util.missingProperty("userAgent", "userAgent", reader),
        deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader),
        userId,
        externalUserId,
        agentVersion ?: throw Util.missingProperty("agentVersion", "agentVersion", reader),
        isMobileTrackerEnabled,
        mask0,
        null
    )
  }

  /**
   * Null is rejected rather than written. Callers that need to write null must wrap this adapter
   * with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: ConsentRecord?) {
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
    userLocationAdapter.toJson(writer, value_.userLocation)
    writer.name("packageName")
    stringAdapter.toJson(writer, value_.packageName)
    writer.name("processingActivities")
    listOfProcessingActivityConsentAdapter.toJson(writer, value_.processingActivities)
    writer.name("acceptedAll")
    booleanAdapter.toJson(writer, value_.acceptedAll)
    writer.name("rejectedAll")
    booleanAdapter.toJson(writer, value_.rejectedAll)
    writer.name("deviceName")
    stringAdapter.toJson(writer, value_.deviceName)
    writer.name("appId")
    stringAdapter.toJson(writer, value_.appId)
    writer.name("appVersion")
    stringAdapter.toJson(writer, value_.appVersion)
    writer.name("userAgent")
    stringAdapter.toJson(writer, value_.userAgent)
    writer.name("deviceId")
    stringAdapter.toJson(writer, value_.deviceId)
    writer.name("userId")
    // userId and externalUserId may be null here. Whether their names are emitted then depends on
    // the writer's null-serialization setting.
    nullableStringAdapter.toJson(writer, value_.userId)
    writer.name("externalUserId")
    nullableStringAdapter.toJson(writer, value_.externalUserId)
    writer.name("agentVersion")
    stringAdapter.toJson(writer, value_.agentVersion)
    writer.name("isMobileTrackerEnabled")
    booleanAdapter.toJson(writer, value_.isMobileTrackerEnabled)
    writer.endObject()
  }
}
