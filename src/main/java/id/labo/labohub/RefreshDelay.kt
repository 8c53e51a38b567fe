/*
 * Clears the refreshing flag after a fixed 1.2-second suspension.
 */
package id.labo.labohub

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun finishRefresh(refreshing: MutableState<Boolean>) { delay(1200); refreshing.value = false }
