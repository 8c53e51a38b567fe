/*
 * Runs one activation attempt: it hashes the device id and posts the code off the main thread, and
 * calls onActivated only for a 2xx status whose JSON body has ok set to true. busyState is cleared
 * however the attempt ends.
 */
package id.labo.labohub

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun runActivation(
  onActivated: () -> Unit,
  english: Boolean,
  context: Context,
  codeState: MutableState<String>,
  errorState: MutableState<String>,
  busyState: MutableState<Boolean>,
) {
  try {
    val deviceId = withContext(Dispatchers.IO) { fetchDeviceId(context) }
    val (responseCode, body) = withContext(Dispatchers.IO) { requestActivation(deviceId, codeState) }
    if (responseCode !in 200..299 || !JSONObject(body).optBoolean("ok")) {
      errorState.value = JSONObject(body).optString("error", if (english) "Activation failed" else "Aktivasi gagal")
      return
    }
    onActivated()
  } catch (e: Exception) {
    // This branch is also reached when the body is not valid JSON, since parsing it throws.
    errorState.value = if (english) "Cannot reach activation server. Check your connection." else "Tidak bisa menghubungi server aktivasi. Periksa koneksi."
  } finally {
    busyState.value = false
  }
}
