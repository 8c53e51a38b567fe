/*
 * Bundles the Compose colors used for background, cards, borders, text and buttons.
 */
package id.labo.labohub

import androidx.compose.ui.graphics.Color

data class Palette(
    val bg: Color, val card: Color, val cardBorder: Color,
    val text: Color, val muted: Color, val buttonBg: Color,
    val onButton: Color,
)
