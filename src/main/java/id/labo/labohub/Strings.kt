package id.labo.labohub

/**
 * Kumpulan teks UI untuk satu bahasa.
 */
internal data class Strings(
  // ── Pengaturan ──
  val settings: String, val managePrefs: String,
  // Umum
  val general: String, val theme: String, val darkMode: String, val lightMode: String,
  val systemMode: String, val language: String, val notifications: String, val manageInSystem: String,
  // Keamanan
  val security: String, val playProtect: String, val playProtectSub: String,
  val appPermissions: String, val managePermissions: String,
  // Tentang
  val about: String, val appVersion: String, val privacy: String, val privacySub: String,
  val checkUpdates: String,
  // Daftar catalog
  val apps: String, val installed: String, val open: String, val download: String,
  val install: String, val update: String, val retry: String,
  val loadingCatalog: String, val catalogEmpty: String, val updateAvailable: String,
  val openMicrogSettings: String, val battery: String,
  val latest: String, val checking: String, val downloadingMicrog: String,
)
