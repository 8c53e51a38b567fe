/*
 * Builds the MicroG card on the home screen. It reads state holders that the caller owns, and it
 * changes them only through the action button's callbacks and the refresh counter. The top row
 * shows the app icon with a tick badge once a version is installed. Next to the icon are the title
 * and a subtitle that compares the installed and latest release, then the action button. Below
 * that row, it adds a progress bar while downloading and an error message in the error state. Once
 * MicroG is installed, it also adds a settings button and a battery checklist row.
 */
package id.labo.labohub

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ColumnScope.HomeScreenCardContent(
    palette: Palette,
    strings: Strings,
    context: Context,
    scope: CoroutineScope,
    installedVersion: MutableState<String?>,
    release: MutableState<ReleaseInfo?>,
    microgState: MutableState<MicrogState>,
    progress: MutableFloatState,
    errorText: MutableState<String>,
    refreshTick: MutableIntState,
) {
    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // BottomEnd alignment places the badge over the lower-right corner of the icon, and
            // its circle in the card colour separates the tick from the artwork.
            Box(contentAlignment = Alignment.BottomEnd) {
                MicrogIcon(context = context)
                if (installedVersion.value != null) {
                    Icon(
                        imageVector = Icons.Filled.CheckCircle,
                        contentDescription = null,
                        modifier = Modifier
                            .size(24.dp)
                            .background(palette.card, CircleShape),
                        tint = GreenCheck,
                    )
                }
            }
            Spacer(Modifier.width(16.dp))

            // Weight 1 gives the text column all width the icon and button leave, which keeps the
            // button at the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text("MicroG", color = palette.text, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                // With installed "1.2" and release "1.3", the subtitle reads installed label,
                // v1.2, a dot, latest label, v1.3. With equal versions or no release, the let
                // yields "" or null and orEmpty adds nothing. Versions are compared as plain
                // string inequality, not by order.
                val subtitle = when {
                    installedVersion.value != null ->
                        "${strings.installed} v${installedVersion.value}" +
                            release.value?.let { newer ->
                                if (newer.version != installedVersion.value)
                                    "  ·  ${strings.latest} v${newer.version}"
                                else ""
                            }.orEmpty()
                    // This branch is reached only after release.value was seen non-null, so each
                    // !! reads a present value.
                    release.value != null ->
                        "${strings.latest} v${release.value!!.version} · ${formatSize(release.value!!.size)}"
                    else -> strings.checking
                }
                Text(subtitle, color = Cyan, fontSize = 15.sp)
            }

            // The remembered lambdas are rebuilt only when scope or context change. The other
            // holders are captured as objects, so each click reads their current values.
            MicrogActionButton(
                palette = palette,
                strings = strings,
                state = microgState.value,
                progress = progress.floatValue,
                onDownload = remember(scope, context) { { startDownload(scope, release, microgState, progress, context, errorText) } },
                onInstall = remember(context, scope) { { installDownloaded(context, release, scope, microgState, progress, errorText) } },
                onRefresh = remember { { refreshTick.intValue++ } },
            )
        }

        if (microgState.value == MicrogState.DOWNLOADING) {
            Spacer(Modifier.height(16.dp))
            // The lambda overload reads progress when the bar draws. Remembered without keys, it
            // keeps the first progress holder.
            val downloadProgress = remember { { progress.floatValue } }
            LinearProgressIndicator(
                progress = downloadProgress,
                modifier = Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp)),
                color = Cyan,
                trackColor = palette.buttonBg,
            )
            Spacer(Modifier.height(6.dp))
            // A progress of 0.375 gives 37.5, and toInt truncates it to 37%.
            Text("${strings.downloadingMicrog} ${(progress.floatValue * 100).toInt()}%", color = palette.muted, fontSize = 13.sp)
        }
        // Both conditions are needed, so the error state with a blank message shows nothing.
        if (microgState.value == MicrogState.ERROR && errorText.value.isNotEmpty()) {
            Spacer(Modifier.height(12.dp))
            Text(errorText.value, color = Color(0xFFF87171), fontSize = 14.sp)
        }

        if (installedVersion.value != null) {
            Spacer(Modifier.height(18.dp))
            HorizontalDivider(color = palette.cardBorder)
            Spacer(Modifier.height(16.dp))
            Button(
                onClick = remember(context) { { openMicrogSettings(context) } },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF144A8C),
                    contentColor = Color.White,
                ),
            ) { HomeScreenButtonLabel(strings) }
            Spacer(Modifier.height(14.dp))
            // isBatteryUnrestricted runs during composition, so the tick shows the result from the
            // last recomposition. The trailing lambda opens the battery settings.
            ChecklistRow(palette, strings.battery, isBatteryUnrestricted(context)) { openBatterySettings(context) }
        }
    }
}

/**
 * Text sets no colour, so it takes the Button's content colour, white here, matching the tinted
 * icon.
 */
@Composable
private fun HomeScreenButtonLabel(strings: Strings) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(imageVector = Icons.Filled.Info, contentDescription = null, modifier = Modifier.size(22.dp), tint = Color.White)
        Spacer(Modifier.width(10.dp))
        Text(text = strings.openMicrogSettings, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    }
}
