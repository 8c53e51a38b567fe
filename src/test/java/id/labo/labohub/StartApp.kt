/* The start, kept out of the test run: the stand-in, then MainActivity; prints the first screen's texts and saves target/start.png. */
package id.labo.labohub

import android.graphics.Bitmap
import android.graphics.Canvas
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
    val view = activity.window.decorView
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
  }
}
