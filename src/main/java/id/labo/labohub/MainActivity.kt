/*
 * Installs a process-wide uncaught-exception handler before setting LaboHubApp as the Compose
 * content. The handler starts CrashActivity with the stack trace, hands the error to the earlier
 * handler if that launch throws, and then kills the process.
 */
package id.labo.labohub

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tampilkan stack trace di layar kalau ada crash.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        val app = applicationContext // the handler outlives this activity, so it must not hold it
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            try {
                val trace = android.util.Log.getStackTraceString(error)
                val intent = android.content.Intent(app, CrashActivity::class.java).apply {
                    putExtra("trace", trace)
                    // CLEAR_TASK only takes effect together with NEW_TASK; together they make
                    // CrashActivity the root of a fresh task.
                    addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }
                app.startActivity(intent)
            } catch (_: Exception) { previous?.uncaughtException(thread, error) }
            android.os.Process.killProcess(android.os.Process.myPid())
        }
        setContent { LaboHubApp() }
    }
}
