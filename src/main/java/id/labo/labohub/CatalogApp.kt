/*
 * Holds one catalog entry's identity, package, version, description, icon and download URLs, size
 * and SHA-256 string.
 */
package id.labo.labohub

data class CatalogApp(
    val id: String,
    val name: String,
    val pkg: String,
    val versionName: String,
    val versionCode: Long,
    val description: String,
    val iconUrl: String,
    val downloadUrl: String,
    val sizeBytes: Long,
    val sha256: String,
)
