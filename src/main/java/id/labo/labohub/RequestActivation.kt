/*
 * Posts the trimmed activation code and the device id as JSON to the activation server, then
 * returns the HTTP status together with the response body, which is read from the error stream for
 * non-2xx codes.
 */
package id.labo.labohub

import androidx.compose.runtime.MutableState
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

internal fun requestActivation(deviceId: String, codeState: MutableState<String>): Pair<Int, String> {
  val connection =
    (URL(endpoint("https://activation-server.example/api/activate")).openConnection() as HttpURLConnection).apply {
      requestMethod = "POST"
      connectTimeout = 15000
      readTimeout = 15000
      doOutput = true
      setRequestProperty("content-type", "application/json")
    }
  val payload =
    JSONObject()
      .put("code", codeState.value.trim())
      .put("deviceId", deviceId)
      .toString()
  // The body must be written before responseCode is read, because that read is what sends the
  // request.
  connection.outputStream.use { it.write(payload.toByteArray()) }
  // Error responses carry their body on the error stream
  val stream = if (connection.responseCode in 200..299) connection.inputStream else connection.errorStream
  val body = stream?.bufferedReader()?.use { it.readText() }.orEmpty() // no body: null stream
  return (connection.responseCode to body).also { connection.disconnect() }
}
