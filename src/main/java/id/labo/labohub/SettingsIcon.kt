/*
 * Draws a 30 dp settings gear tinted with the palette's muted colour.
 */
package id.labo.labohub

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun SettingsIcon(pal: Palette) {
    // The content description gives screen readers a label for this icon.
    Icon(Icons.Filled.Settings, contentDescription = "Pengaturan", modifier = Modifier.size(30.dp), tint = pal.muted)
}
