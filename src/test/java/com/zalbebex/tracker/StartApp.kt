package com.zalbebex.tracker

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The app's start under Robolectric, its host here: not a test, and left out of the default test
 * run (start.sh runs it). Launches the sign-in screen and prints what it shows; given
 * -Dtracker.id=ID, it signs in with that ID and prints the dashboard too.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        show(login)
        val trackingId = System.getProperty("tracker.id") ?: return
        login.findViewById<EditText>(R.id.etTrackingId).setText(trackingId)
        login.findViewById<Button>(R.id.btnLogin).performClick()
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        val history = dashboard.findViewById<RecyclerView>(R.id.rvLocationHistory)
        waitFor { history.adapter!!.itemCount > 0 && dashboard.findViewById<TextView>(R.id.tvProfileName).text.isNotEmpty() }
        history.measure(0, 0)
        history.layout(0, 0, 1000, 2000)
        show(dashboard)
        println("Last toast: ${ShadowToast.getTextOfLatestToast()}")
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName} (${activity.getString(R.string.app_name)})")
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            val words = if (view is TextView) view.text.ifEmpty { view.hint ?: "" } else ""
            if (words.isNotBlank()) println("  ${view.javaClass.simpleName}: $words")
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
    }
}
