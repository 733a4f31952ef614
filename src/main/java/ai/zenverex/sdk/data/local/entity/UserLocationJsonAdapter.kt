/*
 * Converts UserLocation to and from a JSON object with the keys state, country and region, reading
 * each value through Moshi's String adapter. fromJson accepts the keys in any order and records in
 * a bit mask whether state appeared. It then builds the object through the plain constructor, or
 * through a cached defaults constructor when state is absent. toJson writes all three keys in a
 * fixed order.
 */
package ai.zenverex.sdk.data.local.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class UserLocationJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserLocation>() {
  /**
   * The index order here matches the 0, 1 and 2 branches in fromJson; selectName returns -1 for
   * any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("state", "country", "region")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "state")

  /**
   * Set on the first use of the defaults path and reused afterwards; volatile so other threads see
   * the stored constructor.
   */
  @Volatile
  private var constructorRef: Constructor<UserLocation>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("UserLocation").append(')') }

  override fun fromJson(reader: JsonReader): UserLocation {
    var state: String? = null
    var country: String? = null
    var region: String? = null
    // All bits start set. Clearing bit 0 marks that state was read, and any bit still set tells
    // the defaults constructor to use that parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, and an explicit JSON null for any key throws
      // instead of falling back to a default.
      when (reader.selectName(options)) {
        0 -> {
          state = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("state", "state",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> country = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("country",
            "country", reader)
        2 -> region = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("region", "region",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only state has a default, so a mask with just bit 0 cleared means every value came from the
    // JSON. For example, {"country":"DE","region":"EU"} leaves mask0 at -1 and takes the path
    // below, giving state "unknown".
    if (mask0 == 0xfffffffe.toInt()) {
      return UserLocation(
          state = state!!,
          country = country ?: throw Util.missingProperty("country", "country", reader),
          region = region ?: throw Util.missingProperty("region", "region", reader)
      )
    }
    val localConstructor: Constructor<UserLocation> = this.constructorRef ?:
        UserLocation::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
        state,
        country ?: throw Util.missingProperty("country", "country", reader),
        region ?: throw Util.missingProperty("region", "region", reader),
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: UserLocation?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("state")
    stringAdapter.toJson(writer, value_.state)
    writer.name("country")
    stringAdapter.toJson(writer, value_.country)
    writer.name("region")
    stringAdapter.toJson(writer, value_.region)
    writer.endObject()
  }
}
