/*
 * One catalog row: icon, name, version, size, description, and one button by state (open,
 * install, update or download), or the download's progress while busy, then any error.
 */
package id.labo.labohub

import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
internal fun CatalogAppRow(
  palette: Palette,
  strings: Strings,
  app: CatalogApp,
  busy: Boolean,
  progress: Float,
  error: String,
  file: File,
  onDownload: () -> Unit,
  onInstall: (File) -> Unit,
) {
  val context = LocalContext.current
  val icon by produceState<ImageBitmap?>(null, app) {
    value = withContext(Dispatchers.IO) { runCatching { loadCatalogIcon(context, app) }.getOrNull() }
  }
  val installed = try { context.packageManager.getPackageInfo(app.pkg, 0).longVersionCode } catch (_: PackageManager.NameNotFoundException) { -1L }
  Row(verticalAlignment = Alignment.CenterVertically) {
    val bitmap = icon
    if (bitmap != null) Image(bitmap, contentDescription = null, modifier = Modifier.size(48.dp))
    else Box(Modifier.size(48.dp).background(palette.buttonBg, RoundedCornerShape(12.dp)))
    Spacer(Modifier.width(14.dp))
    Column(Modifier.weight(1f)) {
      Text(app.name, color = palette.text, fontSize = 18.sp, fontWeight = FontWeight.Bold)
      val state = if (installed >= 0) " · ${strings.installed}" else ""
      Text("v${app.versionName} · ${formatSize(app.sizeBytes)}$state", color = Cyan, fontSize = 13.sp)
      Text(app.description, color = palette.muted, fontSize = 13.sp)
    }
    if (!busy) {
      val (label, action) = when {
        installed >= app.versionCode -> strings.open to {
          context.packageManager.getLaunchIntentForPackage(app.pkg)?.let { context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
          Unit
        }
        file.exists() -> strings.install to { onInstall(file) }
        installed >= 0 -> strings.update to onDownload
        else -> strings.download to onDownload
      }
      Button(onClick = action, colors = ButtonDefaults.buttonColors(containerColor = palette.buttonBg, contentColor = palette.onButton)) {
        Text(label)
      }
    }
  }
  if (busy) {
    Spacer(Modifier.height(8.dp))
    LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth(), color = Cyan, trackColor = palette.buttonBg)
    Text("${(progress * 100).toInt()}%", color = palette.muted, fontSize = 13.sp)
  }
  if (error.isNotEmpty()) Text(error, color = Color(0xFFF87171), fontSize = 13.sp)
}
