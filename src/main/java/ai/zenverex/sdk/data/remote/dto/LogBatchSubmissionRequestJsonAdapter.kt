/*
 * Converts a LogBatchSubmissionRequest to and from a JSON object whose only field is "logs",
 * handing the list itself to an adapter that Moshi resolves for List<LogSubmissionRequest>.
 * fromJson reads names until the object ends, keeps "logs" and skips every other name, then fails
 * if the list was null or absent; toJson writes that one field back.
 */
package ai.zenverex.sdk.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class LogBatchSubmissionRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LogBatchSubmissionRequest>() {
  /**
   * selectName against these options returns 0 for "logs" and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("logs")

  /**
   * Resolved once when the adapter is built and reused for every read and write.
   */
  private val listOfLogSubmissionRequestAdapter: JsonAdapter<List<LogSubmissionRequest>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, LogSubmissionRequest::class.java),
      emptySet(), "logs")

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("LogBatchSubmissionRequest").append(')') }

  override fun fromJson(reader: JsonReader): LogBatchSubmissionRequest {
    var logs: List<LogSubmissionRequest>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for "logs" throws here, so logs never holds null after a match.
        0 -> logs = listOfLogSubmissionRequestAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("logs", "logs", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole value, nested arrays or objects included, so the loop
          // resumes at the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // logs is still null only when "logs" never appeared, which also fails.
    return LogBatchSubmissionRequest(
        logs = logs ?: throw Util.missingProperty("logs", "logs", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: LogBatchSubmissionRequest?) {
    if (value_ == null) {
      // A top-level null is rejected instead of being written as JSON null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("logs")
    listOfLogSubmissionRequestAdapter.toJson(writer, value_.logs)
    writer.endObject()
  }
}
