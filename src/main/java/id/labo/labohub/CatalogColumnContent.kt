/*
 * Chooses what the apps card shows from two shared states, the catalog list and the catalog error
 * text, and draws one row per catalog entry. Each row reads its busy flag, progress and error by
 * the app's id from shared state holders, so changing those holders recomposes only what depends
 * on them. Download and install handlers are built once per key set with remember. The download
 * handler gets the same state holders plus refreshTick.
 */
package id.labo.labohub

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/**
 * Body of the apps card on the home screen: a header, then the catalog rows
 * or the loading, error or empty message.
 */
@Composable
internal fun ColumnScope.CatalogColumnContent(
    strings: Strings,
    palette: Palette,
    catalog: MutableState<List<CatalogApp>?>,
    catalogError: MutableState<String>,
    scope: CoroutineScope,
    context: Context,
    appBusy: MutableState<Set<String>>,
    appProgress: MutableState<Map<String, Float>>,
    appError: MutableState<Map<String, String>>,
    refreshTick: MutableIntState,
) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Icon(
                imageVector = Icons.Filled.Apps,
                contentDescription = null,
                modifier = Modifier.size(30.dp),
                tint = Cyan,
            )
            Spacer(Modifier.width(12.dp))
            Text(strings.apps, color = palette.text, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(14.dp))
        // The list is read once, so the branch checks and the loop all use the same list.
        val list = catalog.value
        // Branch order matters: a null list with an empty error means loading, and a non-empty
        // error wins even when a list is present. The list is dereferenced with !! only after both
        // of these branches are excluded, so it cannot be null at that point.
        if (list == null && catalogError.value.isEmpty()) {
            Text(strings.loadingCatalog, color = palette.muted, fontSize = 15.sp)
        } else if (catalogError.value.isNotEmpty()) {
            Text(catalogError.value, color = Color(0xFFF87171), fontSize = 15.sp)
        } else if (list!!.isEmpty()) {
            // A non-null list with no entries shows the empty message rather than no rows at all.
            Text(strings.catalogEmpty, color = palette.muted, fontSize = 15.sp)
        } else {
            // Dividers go only between rows. For example, three apps give two divider groups, each
            // a 14dp gap, a line and a 14dp gap.
            list.forEachIndexed { i, app ->
                if (i > 0) {
                    Spacer(Modifier.height(14.dp))
                    HorizontalDivider(color = palette.cardBorder)
                    Spacer(Modifier.height(14.dp))
                }
                // An app with no entry in the progress map shows 0f, and one with no entry in the
                // error map gets an empty string. The app's file is worked out again on each
                // recomposition.
                CatalogAppRow(
                    palette = palette,
                    strings = strings,
                    app = app,
                    busy = app.id in appBusy.value,
                    progress = appProgress.value[app.id] ?: 0f,
                    error = appError.value[app.id].orEmpty(),
                    file = catalogFile(context, app),
                    onDownload = remember(scope, context, app) {
                        { downloadCatalogApp(scope, appBusy, appError, context, appProgress, refreshTick, app) }
                    },
                    onInstall = remember(context) { { file -> installFile(context, file) } },
                )
            }
        }
    }
}
