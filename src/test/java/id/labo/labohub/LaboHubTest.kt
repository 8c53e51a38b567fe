package id.labo.labohub

import android.content.Context
import android.content.pm.PackageInfo
import org.robolectric.RuntimeEnvironment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaboHubTest {
  private val context: Context = RuntimeEnvironment.getApplication()

  @Before fun server() = Stub.start()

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
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
    val intent = shadowOf(activity).nextStartedActivity
    assertTrue(intent.getStringExtra("trace")!!.contains("boom"))
    val crash = Robolectric.buildActivity(CrashActivity::class.java, intent).setup().get()
    assertTrue(shadowOf(crash).contentView.toString().isNotEmpty())
  }
}
