/*
 * Draws the home screen's card: a full-width Material3 card whose body is delegated to
 * HomeScreenCardContent, which receives every constructor value unchanged. The mutable state
 * holders are not created here; they come from the caller and are shared with the inner content,
 * so changes made there reach whoever owns them.
 */
package id.labo.labohub

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/** Bordered card shown inside the home screen's animated visibility block. */
internal class HomeCardContent(
    private val pal: Palette,
    private val str: Strings,
    private val context: Context,
    private val scope: CoroutineScope,
    private val installedVersion: MutableState<String?>,
    private val release: MutableState<ReleaseInfo?>,
    private val state: MutableState<MicrogState>,
    private val progress: MutableFloatState,
    private val errorText: MutableState<String>,
    private val refreshTick: MutableIntState,
) {
    /**
     * Being an operator invoke, an instance is called like a composable function, for example
     * HomeCardContent(...)(visibilityScope), from inside an AnimatedVisibility block.
     */
    @Composable
    operator fun invoke(visibilityScope: AnimatedVisibilityScope) = with(visibilityScope) {
        // The border and the card shape both use a 24dp radius so the outline follows the rounded
        // edge; with different radii the border would not match the corners. Inside content, this
        // is the card's ColumnScope, which is passed on to the inner content.
        Card(
            modifier = Modifier.fillMaxWidth().border(
                1.dp,
                pal.cardBorder,
                RoundedCornerShape(24.dp),
            ),
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(containerColor = pal.card),
            content = {
                HomeScreenCardContent(pal, str, context, scope, installedVersion, release, state, progress, errorText, refreshTick)
            },
        )
    }
}
