/*
 * Downloads a catalog app's icon, caches it under filesDir/icons with the app id as its name, and
 * decodes it to an ImageBitmap. When the download fails, it falls back to the cached file.
 */
package id.labo.labohub

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

internal fun loadCatalogIcon(context: Context, app: CatalogApp): ImageBitmap? {
  val iconDir = File(context.filesDir, "icons").apply { mkdirs() }
  val iconFile = File(iconDir, "${app.id}.png")
  val bytes = try {
    val connection = (URL(endpoint(app.iconUrl)).openConnection() as HttpURLConnection).apply {
      connectTimeout = 15000
      readTimeout = 15000
    }
    connection.inputStream.use { it.readBytes() }.also { iconFile.writeBytes(it) }
  } catch (e: Exception) {
    // Fall back to the cached copy when the download fails
    if (!iconFile.exists()) throw e
    iconFile.readBytes()
  }
  // Returns null when the bytes are not a decodable image.
  return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
}
