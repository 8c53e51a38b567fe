/*
 * Deletes the given file and ignores whether the deletion succeeded.
 */
package id.labo.labohub

import java.io.File

internal fun deleteDownloaded(downloaded: File) {
  downloaded.delete()
}
