package id.labo.labohub

import kotlinx.coroutines.CoroutineScope

// Reports download progress to the caller from within a coroutine.
internal suspend fun CoroutineScope.reportProgress(
    onProgress: (Float) -> Unit,
    p: Float
) {
    // This ensures the p value is a number between 0 and 1
    onProgress(p.coerceIn(0f, 1f))
}
