/* The start, kept out of the test run: the stand-in, then MainActivity; prints the first screen's texts and saves target/start.png. */
package id.labo.labohub

import android.graphics.Bitmap
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
  @Test fun start() {
    Stub.start()
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idle(1000)
    texts(activity).forEach(::println)
    File("target/start.png").outputStream().use { screenshot(activity).compress(Bitmap.CompressFormat.PNG, 100, it) }
  }
}
