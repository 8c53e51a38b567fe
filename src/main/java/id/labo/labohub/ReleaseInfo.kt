/*
 * Holds one release's version, asset name, download URL and size.
 */
package id.labo.labohub

data class ReleaseInfo(
    val version: String,
    val assetName: String,
    val downloadUrl: String,
    val size: Long,
)
