/*
 * The app's root: the activation gate, then the home screen and the settings screen. The
 * activation, theme and language are kept in the "labohub" shared preferences.
 */
package id.labo.labohub

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

@Composable
fun LaboHubApp() {
  val context = LocalContext.current
  val prefs = remember { context.getSharedPreferences("labohub", Context.MODE_PRIVATE) }
  val activated = remember { mutableStateOf(prefs.getBoolean("activated", false)) }
  val english = remember { mutableStateOf(prefs.getBoolean("english", false)) }
  val theme = remember { mutableStateOf(prefs.getString("theme", "system")!!) }
  val settingsOpen = remember { mutableStateOf(false) }
  val refreshTick = remember { mutableIntStateOf(0) }
  val dark = when (theme.value) { "dark" -> true; "light" -> false; else -> isSystemInDarkTheme() }
  val palette = if (dark) DarkPalette else LightPalette
  val strings = if (english.value) StringsEn else StringsId
  val setEnglish = { on: Boolean -> english.value = on; prefs.edit().putBoolean("english", on).apply() }
  Column(Modifier.fillMaxSize().background(palette.bg).verticalScroll(rememberScrollState()).padding(20.dp)) {
    when {
      !activated.value -> ActivationScreen(palette, english.value, setEnglish) {
        prefs.edit().putBoolean("activated", true).apply()
        activated.value = true
      }
      settingsOpen.value -> SettingsScreen(
        palette, strings, theme.value, english.value,
        onTheme = { theme.value = it; prefs.edit().putString("theme", it).apply() },
        onEnglish = setEnglish,
        onCheckUpdates = { refreshTick.intValue++; settingsOpen.value = false },
        onBack = { settingsOpen.value = false },
      )
      else -> HomeScreen(palette, strings, refreshTick) { settingsOpen.value = true }
    }
  }
}

@Composable
private fun ActivationScreen(palette: Palette, english: Boolean, setEnglish: (Boolean) -> Unit, onActivated: () -> Unit) {
  val context = LocalContext.current
  val scope = rememberCoroutineScope()
  val code = remember { mutableStateOf("") }
  val error = remember { mutableStateOf("") }
  val busy = remember { mutableStateOf(false) }
  Text(if (english) "Activate LaboHub" else "Aktivasi LaboHub", color = palette.text, fontSize = 26.sp, fontWeight = FontWeight.Bold)
  Spacer(Modifier.height(16.dp))
  OutlinedTextField(
    code.value, { code.value = it },
    label = { Text(if (english) "Activation code" else "Kode aktivasi") },
    modifier = Modifier.fillMaxWidth(),
  )
  if (error.value.isNotEmpty()) Text(error.value, color = Color(0xFFF87171), fontSize = 14.sp)
  Spacer(Modifier.height(12.dp))
  Button(
    onClick = {
      busy.value = true
      error.value = ""
      scope.launch { runActivation(onActivated, english, context, code, error, busy) }
    },
    enabled = !busy.value,
    modifier = Modifier.fillMaxWidth(),
  ) { Text(if (english) "Activate" else "Aktifkan") }
  LanguageChoice(palette, english, setEnglish)
}

@Composable
internal fun LanguageChoice(palette: Palette, english: Boolean, setEnglish: (Boolean) -> Unit) = Row {
  Choice(palette, "Indonesia", !english) { setEnglish(false) }
  Choice(palette, "English", english) { setEnglish(true) }
}

@Composable
internal fun Choice(palette: Palette, label: String, selected: Boolean, onClick: () -> Unit) =
  TextButton(onClick) { Text(label, color = if (selected) Cyan else palette.muted, fontWeight = if (selected) FontWeight.Bold else null) }

@Composable
private fun HomeCard(palette: Palette, content: @Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit) {
  Spacer(Modifier.height(16.dp))
  Card(
    modifier = Modifier.fillMaxWidth().border(1.dp, palette.cardBorder, RoundedCornerShape(24.dp)),
    shape = RoundedCornerShape(24.dp),
    colors = CardDefaults.cardColors(containerColor = palette.card),
    content = content,
  )
}

@Composable
private fun HomeScreen(palette: Palette, strings: Strings, refreshTick: MutableIntState, openSettings: () -> Unit) {
  val context = LocalContext.current
  val scope = rememberCoroutineScope()
  val installedVersion = remember { mutableStateOf<String?>(null) }
  val release = remember { mutableStateOf<ReleaseInfo?>(null) }
  val microgState = remember { mutableStateOf(MicrogState.LOADING) }
  val progress = remember { mutableFloatStateOf(0f) }
  val errorText = remember { mutableStateOf("") }
  val catalog = remember { mutableStateOf<List<CatalogApp>?>(null) }
  val selfUpdate = remember { mutableStateOf<CatalogApp?>(null) }
  val catalogError = remember { mutableStateOf("") }
  val appBusy = remember { mutableStateOf(setOf<String>()) }
  val appProgress = remember { mutableStateOf(mapOf<String, Float>()) }
  val appError = remember { mutableStateOf(mapOf<String, String>()) }
  val refreshing = remember { mutableStateOf(false) }
  LaunchedEffect(refreshTick.intValue) { checkMicrog(context, installedVersion, release, microgState, errorText) }
  LaunchedEffect(refreshTick.intValue) { loadCatalog(context, catalog, selfUpdate, catalogError) }
  Row {
    Text("LaboHub", color = palette.text, fontSize = 30.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
    IconButton(
      onClick = { refreshing.value = true; refreshTick.intValue++; scope.launch { finishRefresh(refreshing) } },
      enabled = !refreshing.value,
    ) { Icon(Icons.Filled.Refresh, contentDescription = "Refresh", tint = palette.muted) }
    IconButton(onClick = openSettings) { SettingsIcon(palette) }
  }
  selfUpdate.value?.let { app ->
    HomeCard(palette) {
      Column(Modifier.padding(20.dp)) {
        Text(strings.updateAvailable, color = palette.text, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(10.dp))
        CatalogAppRow(
          palette, strings, app, app.id in appBusy.value, appProgress.value[app.id] ?: 0f, appError.value[app.id].orEmpty(),
          catalogFile(context, app),
          { downloadCatalogApp(scope, appBusy, appError, context, appProgress, refreshTick, app) },
          { installFile(context, it) },
        )
      }
    }
  }
  Spacer(Modifier.height(16.dp))
  AnimatedVisibility(remember { MutableTransitionState(false).apply { targetState = true } }) {
    HomeCardContent(palette, strings, context, scope, installedVersion, release, microgState, progress, errorText, refreshTick)(this)
  }
  HomeCard(palette) {
    CatalogColumnContent(strings, palette, catalog, catalogError, scope, context, appBusy, appProgress, appError, refreshTick)
  }
}
