/*
 * Parses and writes the JSON object for UserLocationDto with its three string fields "state",
 * "country" and "region". fromJson reads the fields in any order and tracks in a bitmask whether
 * "state" was present. When "state" is missing, it builds the object through a constructor found
 * by reflection, which applies the default for state. "country" and "region" are required, and a
 * JSON null in any field is an error.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class UserLocationDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserLocationDto>() {
  /**
   * selectName returns 0, 1 or 2 in this order of names and -1 for any other name, and the when
   * branches below rely on that order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("state", "country", "region")

  /**
   * One adapter serves all three fields; a null it returns is turned into an unexpectedNull error
   * by the callers.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "state")

  @Volatile
  private var constructorRef: Constructor<UserLocationDto>? = null

  override fun toString(): String = buildString(37) {
    append("GeneratedJsonAdapter(").append("UserLocationDto").append(')') }

  override fun fromJson(reader: JsonReader): UserLocationDto {
    var state: String? = null
    var country: String? = null
    var region: String? = null
    // Bit 0 stands for state: it starts set (all ones is -1) and is cleared once state is read,
    // giving 0xfffffffe.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its value are consumed, so unknown keys are ignored rather than
          // failing the parse.
          reader.skipValue()
        }
        0 -> {
          // parse non-null value to `state` variable
          state = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("state", "state",
              reader)
          // clear null flag from `mask`
          mask0 = mask0 and 0x1.inv()
        }
        // country and region have no mask bit; their absence is caught only after the object ends.
        1 -> {
          // parse non-null value to `country` variable
          country = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("country",
              "country", reader)
        }
        2 -> {
          // parse non-null value to `region` variable
          region = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("region", "region",
              reader)
        }
      }
    }
    reader.endObject()
    // Equal only when bit 0 was cleared, so state is non-null here and state!! cannot fail.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return UserLocationDto(
          state = state!!,
          country = country ?: throw Util.missingProperty("country", "country", reader),
          region = region ?: throw Util.missingProperty("region", "region", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor and create an instance to apply defaults to
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<UserLocationDto> = this.constructorRef ?:
          UserLocationDto::class.java.getDeclaredConstructor(String::class.java,
           String::class.java, String::class.java, Int::class.javaPrimitiveType, 
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
      // mask0 still has bit 0 set, so the constructor substitutes state's default and ignores the
      // null state argument.
      return localConstructor.newInstance(
          state,
          country ?: throw Util.missingProperty("country", "country", reader),
          region ?: throw Util.missingProperty("region", "region", reader),
          mask0,
          /*DefaultConstructorMarker*/null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: UserLocationDto?) {
    if (value_ == null) {
      // A null value cannot be written directly; callers must wrap the adapter with nullSafe().
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All three names are always written in this fixed order.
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
