/*
 * The UI texts in Indonesian (the default) and English, the dark and light palettes, shared
 * colours, byte sizes as short text, and the setting that points remote URLs at another server.
 */
package id.labo.labohub

import androidx.compose.ui.graphics.Color
import java.util.Locale

internal val StringsId = Strings(
  "Pengaturan", "Atur preferensi LaboHub",
  "Umum", "Tema", "Gelap", "Terang", "Ikuti sistem", "Bahasa", "Notifikasi", "Kelola di pengaturan sistem",
  "Keamanan", "Play Protect", "Buka pemindaian Play Protect", "Izin aplikasi", "Kelola izin LaboHub",
  "Tentang", "Versi aplikasi", "Privasi", "LaboHub hanya mengirim kode aktivasi dan ID perangkat yang di-hash.",
  "Periksa update",
  "Aplikasi", "Terpasang", "Buka", "Unduh", "Pasang", "Update", "Coba lagi",
  "Memuat katalog…", "Katalog kosong", "Update LaboHub tersedia",
  "Buka pengaturan MicroG", "Baterai tanpa batasan", "Terbaru", "Memeriksa…", "Mengunduh MicroG",
)

internal val StringsEn = Strings(
  "Settings", "Manage LaboHub preferences",
  "General", "Theme", "Dark", "Light", "Follow system", "Language", "Notifications", "Manage in system settings",
  "Security", "Play Protect", "Open the Play Protect scan", "App permissions", "Manage LaboHub permissions",
  "About", "App version", "Privacy", "LaboHub only sends the activation code and a hashed device ID.",
  "Check for updates",
  "Apps", "Installed", "Open", "Download", "Install", "Update", "Retry",
  "Loading catalog…", "The catalog is empty", "LaboHub update available",
  "Open MicroG settings", "Battery unrestricted", "Latest", "Checking…", "Downloading MicroG",
)

internal val DarkPalette = Palette(
  Color(0xFF0B1220), Color(0xFF131C2E), Color(0xFF26324A), Color(0xFFF1F5F9), Color(0xFF94A3B8), Color(0xFF1E293B), Color.White,
)
internal val LightPalette = Palette(
  Color(0xFFF1F5F9), Color.White, Color(0xFFCBD5E1), Color(0xFF0F172A), Color(0xFF475569), Color(0xFFE2E8F0), Color(0xFF0F172A),
)
internal val Cyan = Color(0xFF06B6D4)
internal val GreenCheck = Color(0xFF22C55E)

internal fun formatSize(bytes: Long): String = when {
  bytes >= 1 shl 20 -> String.format(Locale.US, "%.1f MB", bytes / 1048576.0)
  bytes >= 1 shl 10 -> String.format(Locale.US, "%.1f KB", bytes / 1024.0)
  else -> "$bytes B"
}

/** The system property labohub.server (e.g. http://127.0.0.1:8080) replaces a URL's https origin. */
internal fun endpoint(url: String): String =
  System.getProperty("labohub.server")?.let { url.replace(Regex("^https://[^/]+"), it) } ?: url
