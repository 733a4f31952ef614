/*
 * Converts KnownUserConsentRecord to and from JSON objects with Moshi, handing each field to a
 * per-type adapter built once from the Moshi instance. Reading matches keys against a fixed
 * options table and skips unknown keys. It rejects explicit nulls and missing keys for every field
 * except updatedAt, and records in a bitmask which of the two boolean fields appeared. When both
 * booleans were present the primary constructor is called; otherwise a defaults constructor, found
 * by reflection and cached in a volatile field, receives the mask so that absent booleans take the
 * class's defaults. Writing emits all ten keys in a fixed order.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class KnownUserConsentRecordJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<KnownUserConsentRecord>() {
  /**
   * Key order here fixes the index selectName returns, so the when branches 0 to 9 in fromJson
   * must keep the same order as this list.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("createdAt", "updatedAt",
      "consentRecordedTimestamp", "packageName", "deviceId", "userId", "processingActivities",
      "agentVersion", "acceptedAll", "rejectedAll")

  /**
   * One String adapter serves every non-null string field; the name argument only labels the
   * adapter in error messages.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "createdAt")

  /**
   * Used only for updatedAt, the one field that may be absent or an explicit JSON null without
   * causing an error.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "updatedAt")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "consentRecordedTimestamp")

  /**
   * Built from a parameterized List type, so converting each element is left to whatever adapter
   * Moshi resolves for ProcessingActivityConsentDto.
   */
  private val listOfProcessingActivityConsentDtoAdapter:
      JsonAdapter<List<ProcessingActivityConsentDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ProcessingActivityConsentDto::class.java), emptySet(), "processingActivities")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "acceptedAll")

  /**
   * Holds the defaults constructor after its first reflective lookup so later reads skip
   * getDeclaredConstructor; volatile makes a write from one thread visible to the others.
   */
  @Volatile
  private var constructorRef: Constructor<KnownUserConsentRecord>? = null

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("KnownUserConsentRecord").append(')') }

  /**
   * Collects each field into a nullable local and only validates and constructs after the object
   * ends, so key order in the input does not matter.
   */
  override fun fromJson(reader: JsonReader): KnownUserConsentRecord {
    var createdAt: String? = null
    var updatedAt: String? = null
    var consentRecordedTimestamp: Long? = null
    var packageName: String? = null
    var deviceId: String? = null
    var userId: String? = null
    var processingActivities: List<ProcessingActivityConsentDto>? = null
    var agentVersion: String? = null
    var acceptedAll: Boolean = false
    var rejectedAll: Boolean = false
    // All bits start set. Bit 8 stands for acceptedAll and bit 9 for rejectedAll, and reading
    // either key clears its bit, so a bit still set later means that parameter takes its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> createdAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt",
            "createdAt", reader)
        // Unlike the other fields, an explicit null and an absent key both leave updatedAt null
        // without error.
        1 -> updatedAt = nullableStringAdapter.fromJson(reader)
        2 -> consentRecordedTimestamp = longAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("consentRecordedTimestamp", "consentRecordedTimestamp",
                reader)
        3 -> packageName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("packageName",
            "packageName", reader)
        4 -> deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
            "deviceId", reader)
        5 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "userId",
            reader)
        6 -> processingActivities =
            listOfProcessingActivityConsentDtoAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("processingActivities", "processingActivities", reader)
        7 -> agentVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "agentVersion", "agentVersion", reader)
        8 -> {
          acceptedAll = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("acceptedAll",
              "acceptedAll", reader)
          // 0x100.inv() keeps every bit except bit 8, so this records only that acceptedAll was
          // supplied.
          mask0 = mask0 and 0x100.inv()
        }
        9 -> {
          rejectedAll = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rejectedAll",
              "rejectedAll", reader)
          // Clears bit 9 the same way for rejectedAll; once both keys are read, mask0 is -1 with
          // 0x300 removed.
          mask0 = mask0 and 0x200.inv()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // Example: with both booleans read, the mask is 0xfffffcff and the direct path runs. If
    // rejectedAll was absent, only bit 8 is cleared, the mask stays 0xfffffeff and the reflective
    // path is taken.
    if (mask0 == 0xfffffcff.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return KnownUserConsentRecord(
          createdAt = createdAt ?: throw Util.missingProperty("createdAt", "createdAt", reader),
          updatedAt = updatedAt,
          consentRecordedTimestamp = consentRecordedTimestamp ?:
              throw Util.missingProperty("consentRecordedTimestamp", "consentRecordedTimestamp",
              reader),
          packageName = packageName ?: throw Util.missingProperty("packageName", "packageName",
              reader),
          deviceId = deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader),
          userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
          processingActivities = processingActivities ?:
              throw Util.missingProperty("processingActivities", "processingActivities", reader),
          agentVersion = agentVersion ?: throw Util.missingProperty("agentVersion", "agentVersion",
              reader),
          acceptedAll = acceptedAll,
          rejectedAll = rejectedAll
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST", "RedundantSuppression")
      val localConstructor = this.constructorRef ?: KnownUserConsentRecord::class.java.getDeclaredConstructor(String::class.java, String::class.java, Long::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, List::class.java, String::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the defaults constructor which boolean arguments to replace with defaults,
      // and the final null fills the marker parameter; required-field checks still run before the
      // call.
      return localConstructor.newInstance(
          createdAt ?: throw Util.missingProperty("createdAt", "createdAt", reader),
          updatedAt,
          consentRecordedTimestamp ?: throw Util.missingProperty("consentRecordedTimestamp",
          "consentRecordedTimestamp", reader),
          packageName ?: throw Util.missingProperty("packageName", "packageName", reader),
          deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader),
          userId ?: throw Util.missingProperty("userId", "userId", reader),
          processingActivities ?: throw Util.missingProperty("processingActivities",
              "processingActivities", reader),
          agentVersion ?: throw Util.missingProperty("agentVersion", "agentVersion", reader),
          acceptedAll,
          rejectedAll,
          mask0,
          null
      )
    }
  }

  /**
   * Writes every property under the same key names that fromJson reads, including both booleans,
   * so the output parses back on the direct constructor path. A null record is rejected rather
   * than written.
   */
  override fun toJson(writer: JsonWriter, value_: KnownUserConsentRecord?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("createdAt")
    stringAdapter.toJson(writer, value_.createdAt)
    writer.name("updatedAt")
    // The nullable adapter hands a null updatedAt to the writer instead of failing.
    nullableStringAdapter.toJson(writer, value_.updatedAt)
    writer.name("consentRecordedTimestamp")
    longAdapter.toJson(writer, value_.consentRecordedTimestamp)
    writer.name("packageName")
    stringAdapter.toJson(writer, value_.packageName)
    writer.name("deviceId")
    stringAdapter.toJson(writer, value_.deviceId)
    writer.name("userId")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("processingActivities")
    listOfProcessingActivityConsentDtoAdapter.toJson(writer, value_.processingActivities)
    writer.name("agentVersion")
    stringAdapter.toJson(writer, value_.agentVersion)
    writer.name("acceptedAll")
    booleanAdapter.toJson(writer, value_.acceptedAll)
    writer.name("rejectedAll")
    booleanAdapter.toJson(writer, value_.rejectedAll)
    writer.endObject()
  }
}
