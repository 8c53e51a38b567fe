/*
 * Fetches the catalog, stores it and any newer self-update entry in Compose state, and notifies
 * for each installed catalog app older than its listed version. A failure sets the error text only
 * when no catalog was loaded before.
 */
package id.labo.labohub

import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.runtime.MutableState

/**
 * Uninstalled apps read as -1 and fall outside 0 until versionCode; installed 3 against listed 5
 * notifies, 5 against 5 does not.
 */
suspend fun loadCatalog(context: Context, catalog: MutableState<List<CatalogApp>?>, selfUpdate: MutableState<CatalogApp?>, catalogError: MutableState<String>) { try { val (list, self) = fetchCatalog(context); catalog.value = list; val ownCode = try { context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode } catch (_: Exception) { 0L }; selfUpdate.value = if (self != null && self.versionCode > ownCode) self else null; if (selfUpdate.value != null) { notifyUpdate(context, "labohub-${selfUpdate.value!!.versionCode}", "Update LaboHub tersedia", "LaboHub v${selfUpdate.value!!.versionName} siap diunduh di LaboHub.") }; catalogError.value = ""; catalog.value!!.forEach { app -> val installed = try { context.packageManager.getPackageInfo(app.pkg, 0).longVersionCode } catch (_: PackageManager.NameNotFoundException) { -1L }; if (installed in 0 until app.versionCode) notifyUpdate(context, "${app.id}-${app.versionCode}", "Update ${app.name} tersedia", "${app.name} versi baru siap diunduh di LaboHub.") } } catch (_: Exception) { if (catalog.value == null) catalogError.value = "Katalog belum bisa dimuat. Periksa koneksi internet." } }
