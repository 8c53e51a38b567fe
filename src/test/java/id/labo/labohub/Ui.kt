/* Test helpers: the stand-in server, and reading and clicking the Compose semantics of an activity. */
package id.labo.labohub

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import org.robolectric.Shadows.shadowOf

object Stub {
  private val started = mutableSetOf<Int>()
  fun start(port: Int = 18765, data: String = "stubs/data") {
    if (started.add(port)) {
      val process = ProcessBuilder("java", "stubs/StubServer.java", "$port", data).inheritIO().start()
      Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
      Thread.sleep(2500)
    }
    System.setProperty("labohub.server", "http://127.0.0.1:$port")
  }
}

/**
 * Robolectric clears the main looper between tests, but Compose's main dispatcher is static: a
 * dispatch it had posted is lost, and it waits for it forever. Let it schedule again.
 */
fun resetComposeDispatcher() {
  val main = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
  for (name in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch")) {
    AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }.setBoolean(main, false)
  }
}

/** Lets background work that is still running post to the main looper before Robolectric clears it. */
fun settle() = repeat(20) { idle(); Thread.sleep(20) }

private fun root(view: View): RootForTest? =
  view as? RootForTest ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }

fun nodes(activity: Activity): List<SemanticsNode> {
  val all = mutableListOf<SemanticsNode>()
  fun walk(n: SemanticsNode) { all += n; n.children.forEach(::walk) }
  root(activity.window.decorView)?.let { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
  return all
}

fun texts(activity: Activity): List<String> = nodes(activity).flatMap(::texts)

fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Lets frames and background work run until shown() holds, or fails after 10 s. */
private fun until(activity: Activity, what: String, shown: () -> Boolean) {
  val end = System.currentTimeMillis() + 10000
  while (!shown()) {
    check(System.currentTimeMillis() < end) { "\"$what\" not shown in ${texts(activity)}" }
    idle(); Thread.sleep(20)
  }
}

/** Waits until times shown texts contain part. */
fun waitFor(activity: Activity, part: String, times: Int = 1) = until(activity, part) { texts(activity).count { part in it } >= times }

private fun clickable(n: SemanticsNode?): SemanticsNode? = n?.takeIf { it.config.getOrNull(SemanticsActions.OnClick) != null } ?: n?.parent?.let(::clickable)

/** Waits for the index-th node labelled label, then clicks it or its clickable parent. */
fun click(activity: Activity, label: String, index: Int = 0) {
  val labelled = { nodes(activity).filter { n -> texts(n).any { it == label } } }
  until(activity, label) { labelled().size > index }
  val node = labelled()[index]
  clickable(node)!!.config[SemanticsActions.OnClick].action!!.invoke()
  idle()
}

private fun texts(n: SemanticsNode) =
  n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + listOfNotNull(n.config.getOrNull(SemanticsProperties.ContentDescription)?.firstOrNull())

/** Draws the activity's window; needs GraphicsMode NATIVE. */
fun screenshot(activity: Activity): Bitmap {
  val view = activity.window.decorView
  return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
}

fun type(activity: Activity, text: String) {
  nodes(activity).first { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
  idle()
}

