/*
 * Converts BehaviorProperties to and from JSON objects with Moshi, reading and writing ten named
 * fields. Field adapters are taken from the Moshi instance once, at construction, and both
 * directions reuse them. fromJson matches each key against a fixed name table and keeps the values
 * in locals. It then builds the object directly, or through the reflective defaults constructor
 * cached in constructorRef when remoteDiagnosticMode was absent. toJson writes every field back in
 * the same fixed order.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Every field adapter is fetched here, so a Moshi instance that cannot build one, such as the
 * MobileTrackingProcessingActivities list adapter, fails at construction rather than at the first
 * parse.
 */
public class BehaviorPropertiesJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BehaviorProperties>() {
  /**
   * selectName returns the position of the matched name in this table, and fromJson's branches 0
   * to 9 rely on this exact order, so adding or reordering names means updating both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("anonymizeIp", "consentModel",
      "consentStorage", "onUserCloseBanner", "showBanner", "showDeviceTypeOnly", "consentExpiry",
      "mobileTrackingIntegrationSwitch", "mobileTrackingProcessingActivities",
      "remoteDiagnosticMode")

  /**
   * One adapter serves all six non-null Boolean fields, not only anonymizeIp.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "anonymizeIp")

  /**
   * Also reads onUserCloseBanner; a null it returns becomes an error through fromJson's ?: throw.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "consentModel")

  /**
   * The boxed Int type lets a JSON null come through as Kotlin null for the optional
   * consentExpiry.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "consentExpiry")

  /**
   * Built from a parameterized List type so that Moshi picks the element adapter for
   * MobileTrackingProcessingActivities.
   */
  private val listOfMobileTrackingProcessingActivitiesAdapter:
      JsonAdapter<List<MobileTrackingProcessingActivities>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      MobileTrackingProcessingActivities::class.java), emptySet(),
      "mobileTrackingProcessingActivities")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "remoteDiagnosticMode")

  @Volatile
  private var constructorRef: Constructor<BehaviorProperties>? = null

  /**
   * Returns a fixed label; the 40 is only the builder's starting capacity.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("BehaviorProperties").append(')')
  }

  /**
   * Values are held in nullable locals so that a missing key can still be detected after the
   * object ends; a repeated key simply overwrites the earlier value.
   */
  override fun fromJson(reader: JsonReader): BehaviorProperties {
    var anonymizeIp: Boolean? = null
    var consentModel: String? = null
    var consentStorage: Boolean? = null
    var onUserCloseBanner: String? = null
    var showBanner: Boolean? = null
    var showDeviceTypeOnly: Boolean? = null
    var consentExpiry: Int? = null
    var mobileTrackingIntegrationSwitch: Boolean? = null
    var mobileTrackingProcessingActivities: List<MobileTrackingProcessingActivities>? = null
    var remoteDiagnosticMode: String? = null
    // Bit mask for the defaults constructor, where a set bit means that parameter was not
    // supplied; -1 starts with every bit set, and only bit 9 (remoteDiagnosticMode) is ever
    // cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the key's position in options, or -1 when the key is not listed.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole value, nested objects or arrays included, so unknown keys
          // leave the loop in step.
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null for a required field fails at once with unexpectedNull, while an
          // absent key is only reported after endObject, through missingProperty.
          anonymizeIp = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("anonymizeIp",
              "anonymizeIp", reader)
        }
        1 -> {
          consentModel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("consentModel",
              "consentModel", reader)
        }
        2 -> {
          consentStorage = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("consentStorage",
              "consentStorage", reader)
        }
        3 -> {
          onUserCloseBanner = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("onUserCloseBanner",
              "onUserCloseBanner", reader)
        }
        4 -> {
          showBanner = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showBanner",
              "showBanner", reader)
        }
        5 -> {
          showDeviceTypeOnly = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("showDeviceTypeOnly", "showDeviceTypeOnly", reader)
        }
        6 -> {
          // consentExpiry accepts null and leaves mask0 untouched, so an absent key and an
          // explicit null both reach the constructor as null.
          consentExpiry = nullableIntAdapter.fromJson(reader)
        }
        7 -> {
          mobileTrackingIntegrationSwitch = booleanAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("mobileTrackingIntegrationSwitch",
              "mobileTrackingIntegrationSwitch", reader)
        }
        // A JSON null list is rejected; an empty list is accepted as it is.
        8 -> {
          mobileTrackingProcessingActivities =
              listOfMobileTrackingProcessingActivitiesAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("mobileTrackingProcessingActivities",
              "mobileTrackingProcessingActivities", reader)
        }
        // Clearing bit 9 records that the key was present, even with a null value: -1 is
        // 0xffffffff, and and-ing it with 0xfffffdff removes 512, leaving 0xfffffdff.
        9 -> {
          remoteDiagnosticMode = nullableStringAdapter.fromJson(reader)
          // This is a nullable value; if it is 'null', that value can also be passed to the
          // constructor as null.
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        else -> {}
      }
    }
    reader.endObject()
    // The two values are equal only when remoteDiagnosticMode was read, and then the primary
    // constructor gets every value as it stands. Otherwise mask0 is still -1, and the else branch
    // leaves remoteDiagnosticMode to the defaults constructor.
    if (mask0 == 0xfffffdff.toInt()) {
      // All parameters with defaults are present.
      return BehaviorProperties(
          anonymizeIp = anonymizeIp ?: throw Util.missingProperty("anonymizeIp", "anonymizeIp",
              reader),
          consentModel = consentModel ?: throw Util.missingProperty("consentModel", "consentModel",
              reader),
          consentStorage = consentStorage ?:
              throw Util.missingProperty("consentStorage", "consentStorage", reader),
          onUserCloseBanner = onUserCloseBanner ?:
              throw Util.missingProperty("onUserCloseBanner", "onUserCloseBanner", reader),
          showBanner = showBanner ?: throw Util.missingProperty("showBanner", "showBanner", reader),
          showDeviceTypeOnly = showDeviceTypeOnly ?:
              throw Util.missingProperty("showDeviceTypeOnly", "showDeviceTypeOnly", reader),
          consentExpiry = consentExpiry,
          mobileTrackingIntegrationSwitch = mobileTrackingIntegrationSwitch ?:
              throw Util.missingProperty("mobileTrackingIntegrationSwitch",
              "mobileTrackingIntegrationSwitch", reader),
          mobileTrackingProcessingActivities = mobileTrackingProcessingActivities ?:
              throw Util.missingProperty("mobileTrackingProcessingActivities",
              "mobileTrackingProcessingActivities", reader),
          remoteDiagnosticMode = remoteDiagnosticMode
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      val localConstructor: Constructor<BehaviorProperties> = this.constructorRef ?:
          BehaviorProperties::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          String::class.java, Boolean::class.javaPrimitiveType, String::class.java,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaObjectType,
          Boolean::class.javaPrimitiveType,
          List::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The lookup above matches the synthetic constructor: non-null Booleans as primitives, Int?
      // boxed, then an Int mask and the marker type. The arguments here follow that order, and
      // required values still throw missingProperty before the call.
      return localConstructor.newInstance(
          anonymizeIp ?: throw Util.missingProperty("anonymizeIp", "anonymizeIp", reader),
          consentModel ?: throw Util.missingProperty("consentModel", "consentModel", reader),
          consentStorage ?: throw Util.missingProperty("consentStorage", "consentStorage", reader),
          onUserCloseBanner ?: throw Util.missingProperty("onUserCloseBanner",
              "onUserCloseBanner", reader),
          showBanner ?: throw Util.missingProperty("showBanner", "showBanner", reader),
          showDeviceTypeOnly ?: throw Util.missingProperty("showDeviceTypeOnly",
              "showDeviceTypeOnly", reader),
          consentExpiry,
          mobileTrackingIntegrationSwitch ?: throw
              Util.missingProperty("mobileTrackingIntegrationSwitch",
              "mobileTrackingIntegrationSwitch", reader),
          mobileTrackingProcessingActivities ?: throw
              Util.missingProperty("mobileTrackingProcessingActivities",
              "mobileTrackingProcessingActivities", reader),
          remoteDiagnosticMode,
          mask0,
          /* DefaultConstructorMarker */ null)
    }
  }

  /**
   * Writes all ten keys in the order of options. A null value_ is refused rather than written as
   * JSON null. The nullable fields go through nullable adapters, so whether their nulls appear in
   * the output depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: BehaviorProperties?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("anonymizeIp")
    booleanAdapter.toJson(writer, value_.anonymizeIp)
    writer.name("consentModel")
    stringAdapter.toJson(writer, value_.consentModel)
    writer.name("consentStorage")
    booleanAdapter.toJson(writer, value_.consentStorage)
    writer.name("onUserCloseBanner")
    stringAdapter.toJson(writer, value_.onUserCloseBanner)
    writer.name("showBanner")
    booleanAdapter.toJson(writer, value_.showBanner)
    writer.name("showDeviceTypeOnly")
    booleanAdapter.toJson(writer, value_.showDeviceTypeOnly)
    writer.name("consentExpiry")
    nullableIntAdapter.toJson(writer, value_.consentExpiry)
    writer.name("mobileTrackingIntegrationSwitch")
    booleanAdapter.toJson(writer, value_.mobileTrackingIntegrationSwitch)
    writer.name("mobileTrackingProcessingActivities")
    listOfMobileTrackingProcessingActivitiesAdapter.toJson(writer,
        value_.mobileTrackingProcessingActivities)
    writer.name("remoteDiagnosticMode")
    nullableStringAdapter.toJson(writer, value_.remoteDiagnosticMode)
    // Closing the object after the last field keeps the writer's nesting balanced for whatever the
    // caller writes next.
    writer.endObject()
  }
}
