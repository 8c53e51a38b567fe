/*
 * MicroG's part of the home screen: its installed version and latest release, the download and
 * install of its APK, its settings and battery screens, and the card's icon, button and checklist.
 */
package id.labo.labohub

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.drawable.toBitmap
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal const val MICROG = "com.google.android.gms"

/** Reads the latest release's tag and its first APK asset from a GitHub-style releases JSON. */
internal suspend fun fetchRelease(): ReleaseInfo {
  val json = JSONObject(
    withContext(Dispatchers.IO) {
      openUrl("https://api.github.com/repos/microg/GmsCore/releases/latest").inputStream.use { it.bufferedReader().readText() }
    },
  )
  val assets = json.getJSONArray("assets")
  val apk = List(assets.length()) { assets.getJSONObject(it) }.first { it.getString("name").endsWith(".apk") }
  return ReleaseInfo(json.getString("tag_name").removePrefix("v"), apk.getString("name"), apk.getString("browser_download_url"), apk.getLong("size"))
}

internal fun microgFile(context: Context, release: ReleaseInfo) =
  File(File(context.filesDir, "apk").apply { mkdirs() }, release.assetName)

/** Re-checks the installed version and the release; a download under way is left alone. */
internal suspend fun checkMicrog(
  context: Context,
  installedVersion: MutableState<String?>,
  release: MutableState<ReleaseInfo?>,
  state: MutableState<MicrogState>,
  errorText: MutableState<String>,
) {
  if (state.value == MicrogState.DOWNLOADING) return
  state.value = MicrogState.LOADING
  installedVersion.value = try { context.packageManager.getPackageInfo(MICROG, 0).versionName } catch (_: PackageManager.NameNotFoundException) { null }
  release.value = try { fetchRelease() } catch (_: Exception) { null }
  val latest = release.value
  state.value = when {
    latest == null && installedVersion.value == null -> {
      errorText.value = "Rilis MicroG belum bisa diperiksa. Periksa koneksi internet."
      MicrogState.ERROR
    }
    latest == null -> MicrogState.INSTALLED
    latest.version == installedVersion.value -> { deleteDownloaded(microgFile(context, latest)); MicrogState.INSTALLED }
    microgFile(context, latest).exists() -> MicrogState.DOWNLOADED
    installedVersion.value == null -> MicrogState.NOT_INSTALLED
    else -> MicrogState.UPDATE
  }
}

internal fun startDownload(
  scope: CoroutineScope,
  release: MutableState<ReleaseInfo?>,
  state: MutableState<MicrogState>,
  progress: MutableFloatState,
  context: Context,
  errorText: MutableState<String>,
) {
  val latest = release.value ?: return
  state.value = MicrogState.DOWNLOADING
  progress.floatValue = 0f
  scope.launch {
    state.value = try {
      downloadFile(latest.downloadUrl, microgFile(context, latest), null) { progress.floatValue = it }
      MicrogState.DOWNLOADED
    } catch (e: Exception) {
      errorText.value = "Unduhan MicroG gagal: ${e.message}"
      MicrogState.ERROR
    }
  }
}

internal fun installDownloaded(
  context: Context,
  release: MutableState<ReleaseInfo?>,
  scope: CoroutineScope,
  state: MutableState<MicrogState>,
  progress: MutableFloatState,
  errorText: MutableState<String>,
) {
  val file = release.value?.let { microgFile(context, it) }
  if (file == null || !file.exists()) {
    errorText.value = "Berkas MicroG tidak ditemukan. Unduh ulang."
    state.value = MicrogState.ERROR
  } else {
    installFile(context, file)
  }
}

internal fun openMicrogSettings(context: Context) =
  context.startActivity(Intent().setComponent(ComponentName(MICROG, "org.microg.gms.ui.SettingsActivity")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

internal fun isBatteryUnrestricted(context: Context) =
  context.getSystemService(PowerManager::class.java)!!.isIgnoringBatteryOptimizations(MICROG)

internal fun openBatterySettings(context: Context) =
  context.startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:$MICROG")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

/** The installed MicroG's icon, else a plain cyan square. */
@Composable
internal fun MicrogIcon(context: Context) {
  val icon = remember(context) {
    try { context.packageManager.getApplicationIcon(MICROG).toBitmap(96, 96).asImageBitmap() } catch (_: PackageManager.NameNotFoundException) { null }
  }
  if (icon != null) Image(icon, contentDescription = null, modifier = Modifier.size(56.dp))
  else Box(Modifier.size(56.dp).background(Cyan, RoundedCornerShape(14.dp)))
}

@Composable
internal fun MicrogActionButton(
  palette: Palette,
  strings: Strings,
  state: MicrogState,
  progress: Float,
  onDownload: () -> Unit,
  onInstall: () -> Unit,
  onRefresh: () -> Unit,
) {
  val (label, action) = when (state) {
    MicrogState.LOADING -> strings.checking to null
    MicrogState.NOT_INSTALLED -> strings.download to onDownload
    MicrogState.UPDATE -> strings.update to onDownload
    MicrogState.DOWNLOADING -> "${(progress * 100).toInt()}%" to null
    MicrogState.DOWNLOADED -> strings.install to onInstall
    MicrogState.INSTALLED -> strings.latest to onRefresh
    MicrogState.ERROR -> strings.retry to onRefresh
  }
  Button(
    onClick = { action?.invoke() },
    enabled = action != null,
    colors = ButtonDefaults.buttonColors(containerColor = Cyan, contentColor = palette.bg),
  ) { Text(label, fontSize = 15.sp) }
}

/** A tappable row with a green tick when done, else a warning sign. */
@Composable
internal fun ChecklistRow(palette: Palette, label: String, done: Boolean, onClick: () -> Unit) {
  Row(Modifier.fillMaxWidth().clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
    Icon(
      if (done) Icons.Filled.CheckCircle else Icons.Filled.Warning,
      contentDescription = null,
      tint = if (done) GreenCheck else palette.muted,
    )
    Spacer(Modifier.width(10.dp))
    Text(label, color = palette.text, fontSize = 15.sp)
  }
}
