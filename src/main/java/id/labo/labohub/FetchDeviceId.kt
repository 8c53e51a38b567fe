/*
 * Hashes the Android ID, or "unknown" when none is returned, with SHA-256 into a 64-character
 * lowercase hex string.
 */
package id.labo.labohub

import android.content.Context
import android.provider.Settings
import java.security.MessageDigest

internal fun fetchDeviceId(context: Context): String {
  val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"
  return MessageDigest.getInstance("SHA-256").digest(androidId.toByteArray()).joinToString("") { "%02x".format(it) }
}
