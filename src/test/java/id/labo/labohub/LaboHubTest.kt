package id.labo.labohub

import android.content.Context
import android.content.pm.PackageInfo
import android.provider.Settings
import androidx.compose.ui.graphics.toArgb
import org.robolectric.RuntimeEnvironment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaboHubTest {
  private val context: Context = RuntimeEnvironment.getApplication()

  @Before fun server() { resetComposeDispatcher(); Stub.start() }

  @After fun drain() = settle()

  private fun activated() = context.getSharedPreferences("labohub", Context.MODE_PRIVATE).edit().putBoolean("activated", true).commit()

  @Test fun activationIsRefusedByTheServerAndNeverPassed() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    waitFor(activity, "Aktivasi LaboHub")
    type(activity, "ABC-123")
    click(activity, "Aktifkan")
    waitFor(activity, "Kode aktivasi tidak valid")
    assertTrue(texts(activity).contains("Kode aktivasi"))
    click(activity, "English")
    waitFor(activity, "Activate LaboHub")
  }

  @Test fun activationShowsCannotReachWhenTheServerIsDown() {
    System.setProperty("labohub.server", "http://127.0.0.1:9")
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    click(activity, "Aktifkan")
    waitFor(activity, "Tidak bisa menghubungi server aktivasi")
  }

  @Test fun homeShowsReleaseAndCatalogAndDownloadsMicrog() {
    activated()
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    waitFor(activity, "Terbaru v0.3.6 · 17 B")
    waitFor(activity, "Labo Timer")
    click(activity, "Unduh")
    waitFor(activity, "Pasang")
    assertEquals("MICROG APK 0.3.6\n", File(context.filesDir, "apk/microg.apk").readText())
    click(activity, "Pasang")
    val install = shadowOf(activity).nextStartedActivity
    assertEquals("application/vnd.android.package-archive", install.type)
    click(activity, "Unduh")
    waitFor(activity, "Pasang", times = 2)
    click(activity, "Pasang", 1)
    assertEquals("notes-3.apk", shadowOf(activity).nextStartedActivity.data!!.lastPathSegment)
    assertEquals(File("stubs/data/files/notes.apk").readText(), File(context.filesDir, "apk/notes-3.apk").readText())
  }

  @Test fun homeShowsErrorsWhenTheServersAreDownAndRetries() {
    activated()
    System.setProperty("labohub.server", "http://127.0.0.1:9")
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    waitFor(activity, "Katalog belum bisa dimuat")
    waitFor(activity, "Rilis MicroG belum bisa diperiksa")
    Stub.start()
    click(activity, "Coba lagi")
    waitFor(activity, "Labo Timer")
    waitFor(activity, "Terbaru v0.3.6")
  }

  @Test fun installedMicrogShowsItsVersionSettingsAndBatteryRow() {
    activated()
    shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = MICROG; versionName = "0.3.6" })
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    waitFor(activity, "Terbaru")
    assertTrue(texts(activity).contains("Terpasang v0.3.6"))
    click(activity, "Buka pengaturan MicroG")
    assertEquals(MICROG, shadowOf(activity).nextStartedActivity.component!!.packageName)
    click(activity, "Baterai tanpa batasan")
    assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(activity).nextStartedActivity.action)
  }

  @Test fun selfUpdateBadFilesAndRefreshOfAChangedCatalog() {
    activated()
    val data = File("target/data2").apply { resolve("repos/microg/GmsCore/releases").mkdirs(); resolve("files").mkdirs() }
    data.resolve("files/self.apk").writeText("SELF")
    data.resolve("repos/microg/GmsCore/releases/latest").writeText(
      """{"tag_name": "v0.4.0", "assets": [{"name": "microg.apk", "browser_download_url": "https://x.example/files/none.apk", "size": 5}]}""")
    val self = """{"id": "self", "name": "LaboHub", "package": "id.labo.labohub", "versionName": "9.9", "versionCode": 99, "icon": "",
      "url": "https://x.example/files/self.apk", "size": 4, "sha256": "00"}"""
    data.resolve("catalog.json").writeText("""{"apps": [$self]}""")
    Stub.start(18766, data.path)
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    waitFor(activity, "Update LaboHub tersedia")
    waitFor(activity, "Katalog kosong")
    val notification = shadowOf(context.getSystemService(android.app.NotificationManager::class.java)).allNotifications.single()
    assertEquals("Update LaboHub tersedia", notification.extras.getString("android.title"))
    click(activity, "Update")
    waitFor(activity, "SHA-256 tidak cocok")
    click(activity, "Unduh")
    waitFor(activity, "Unduhan MicroG gagal")
    assertTrue(texts(activity).contains("Coba lagi"))
    data.resolve("catalog.json").writeText(File("stubs/data/catalog.json").readText())
    click(activity, "Refresh")
    waitFor(activity, "Labo Timer")
    assertTrue(texts(activity).none { "Update LaboHub" in it })
  }

  private fun background(activity: MainActivity) = screenshot(activity).let { it.getPixel(5, it.height / 2) }

  @Test fun settingsRowsOpenTheSystemAndThemeAndLanguageStay() {
    activated()
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    click(controller.get(), "Pengaturan")
    waitFor(controller.get(), "Play Protect")
    for ((row, action) in listOf(
      "Notifikasi" to Settings.ACTION_APP_NOTIFICATION_SETTINGS,
      "Play Protect" to "com.google.android.gms.settings.VERIFY_APPS_SETTINGS",
      "Izin aplikasi" to Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
    )) {
      click(controller.get(), row)
      assertEquals(action, shadowOf(controller.get()).nextStartedActivity.action)
    }
    assertEquals(LightPalette.bg.toArgb(), background(controller.get()))
    click(controller.get(), "Gelap")
    click(controller.get(), "English")
    assertEquals(DarkPalette.bg.toArgb(), background(controller.get()))
    controller.recreate()
    waitFor(controller.get(), "Latest v0.3.6")
    assertEquals(DarkPalette.bg.toArgb(), background(controller.get()))
  }

  @Test fun installedOlderCatalogAppNotifiesOnce() {
    activated()
    shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "id.labo.notes"; longVersionCode = 1 })
    Robolectric.buildActivity(MainActivity::class.java).setup().get().let { waitFor(it, "Labo Notes") }
    Robolectric.buildActivity(MainActivity::class.java).setup().get().let { waitFor(it, "Labo Notes") }
    val notifications = shadowOf(context.getSystemService(android.app.NotificationManager::class.java)).allNotifications
    assertEquals(1, notifications.size)
  }

  @Test fun crashStartsCrashActivityWithTheTrace() {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val first = java.lang.ref.WeakReference(controller.get())
    val activity = controller.recreate().get()
    System.gc()
    assertNull(first.get())
    Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
    val intent = shadowOf(activity).nextStartedActivity
    assertTrue(intent.getStringExtra("trace")!!.contains("boom"))
    val crash = Robolectric.buildActivity(CrashActivity::class.java, intent).setup().get()
    val shown = ((shadowOf(crash).contentView as android.widget.ScrollView).getChildAt(0) as android.widget.TextView).text
    assertTrue(shown.startsWith("LaboHub crash:") && "boom" in shown)
  }
}
