/*
 * Shows a crash trace, passed in the "trace" extra, as selectable text inside a scroll view so
 * long traces can be read and copied.
 */
package id.labo.labohub

import android.app.Activity
import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView

class CrashActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to a fixed placeholder message when the extra is missing.
        val trace = intent.getStringExtra("trace") ?: "Tidak ada detail"
        val scroll = ScrollView(this)
        val text = TextView(this).apply {
            this.text = "LaboHub crash:\n\n" + trace
            setPadding(40, 40, 40, 40)
            textSize = 13f
            setTextIsSelectable(true)
        }
        scroll.addView(text)
        setContentView(scroll)
    }
}
