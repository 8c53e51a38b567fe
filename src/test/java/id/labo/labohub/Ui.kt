/* Test helpers: the stand-in server, and reading and clicking the Compose semantics of an activity. */
package id.labo.labohub

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.time.Duration
import org.robolectric.Shadows.shadowOf

object Stub {
  private var process: Process? = null
  fun start(port: Int = 18765) {
    if (process == null) {
      process = ProcessBuilder("java", "stubs/StubServer.java", "$port", "stubs/data").inheritIO().start()
      Runtime.getRuntime().addShutdownHook(Thread { process?.destroy() })
      Thread.sleep(2500)
    }
    System.setProperty("labohub.server", "http://127.0.0.1:$port")
  }
}

private fun root(view: View): RootForTest? =
  view as? RootForTest ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }

fun nodes(activity: Activity): List<SemanticsNode> {
  val all = mutableListOf<SemanticsNode>()
  fun walk(n: SemanticsNode) { all += n; n.children.forEach(::walk) }
  walk(root(activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode)
  return all
}

fun texts(activity: Activity): List<String> = nodes(activity).flatMap(::texts)

fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Lets frames and background work run until a shown text contains part, or fails after 10 s. */
fun waitFor(activity: Activity, part: String) {
  val end = System.currentTimeMillis() + 10000
  while (texts(activity).none { part in it }) {
    check(System.currentTimeMillis() < end) { "\"$part\" not shown in ${texts(activity)}" }
    idle(); Thread.sleep(20)
  }
}

private fun clickable(n: SemanticsNode?): SemanticsNode? = n?.takeIf { it.config.getOrNull(SemanticsActions.OnClick) != null } ?: n?.parent?.let(::clickable)

fun click(activity: Activity, label: String) {
  val node = nodes(activity).first { n -> texts(n).any { it == label } }
  clickable(node)!!.config[SemanticsActions.OnClick].action!!.invoke()
  idle()
}

private fun texts(n: SemanticsNode) =
  n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + listOfNotNull(n.config.getOrNull(SemanticsProperties.ContentDescription)?.firstOrNull())

fun type(activity: Activity, text: String) {
  nodes(activity).first { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
  idle()
}
